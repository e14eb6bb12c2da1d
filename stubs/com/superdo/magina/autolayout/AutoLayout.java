/*
 * Stand-in for the outside AutoLayout library, which no registry serves: it keeps the design size
 * that layouts are drawn for.
 */
package com.superdo.magina.autolayout;

public class AutoLayout {
    public static int designHeight;
    public static int designWidth;
    public static ScreenOrientation orientation;

    public static void init(int height, int width, ScreenOrientation screenOrientation) {
        designHeight = height;
        designWidth = width;
        orientation = screenOrientation;
    }

    public enum ScreenOrientation {
        LANDSCAPE, PORTRAIT
    }
}
