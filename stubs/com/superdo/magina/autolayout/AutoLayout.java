/*
 * Stand-in for the outside AutoLayout library, which no registry serves: it keeps the design size
 * that layouts are drawn for and the factor that scales it to the screen.
 */
package com.superdo.magina.autolayout;

import android.content.res.Resources;

public class AutoLayout {
    public static int designHeight;
    public static int designWidth;
    public static ScreenOrientation orientation;
    /**
     * Screen pixels per design pixel, by the width.
     */
    public static float scale;

    public static void init(int height, int width, ScreenOrientation screenOrientation) {
        designHeight = height;
        designWidth = width;
        orientation = screenOrientation;
        scale = Resources.getSystem().getDisplayMetrics().widthPixels / (float) width;
    }

    public enum ScreenOrientation {
        LANDSCAPE, PORTRAIT
    }
}
