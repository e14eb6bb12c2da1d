/*
 * Reports whether the screen is landscape, using the system resources' configuration.
 */
package com.jalnoren.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

public class ScreenUtils {
    public static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
