package com.ralbetec.jalnoren.videoplayer.core.util;

/**
 * Player settings shared by every player in the process.
 */
public class PlayerConfig {
    public static boolean debug;
}
