package com.ralbetec.jalnoren.baseservice.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowManager;

/**
 * Lets the app draw beside the screen's cutout and keeps the cutout's size.
 */
public class NotchScreenUtil {
    private static int notchSize;

    public static void openNotchSupport(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * Reads the cutout of the window's display: its depth on the top or left edge, 0 without one.
     */
    public static void updateCutModeHeight(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
        notchSize = cutout == null ? 0 : Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetLeft());
    }

    public static int getNotchSize(Context context) {
        return notchSize;
    }
}
