/*
 * Sets the global PlayerConfig debug flag from the caller's value.
 */
package com.ralbetec.jalnoren.videoplayer.core;

import com.ralbetec.jalnoren.videoplayer.core.util.PlayerConfig;

public class VideoPlayerManagerImpl {

    public static void init(boolean debug) {
        PlayerConfig.debug = debug;
    }
}
