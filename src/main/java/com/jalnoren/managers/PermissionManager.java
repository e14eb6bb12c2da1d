package com.jalnoren.managers;

import android.app.Activity;
import android.content.Intent;

import com.jalnoren.utils.PreferenceUtils;
import com.jalnoren.utils.StartupUtils;
import com.ralbetec.jalnoren.PermissionAct;

public class PermissionManager {
    /**
     * SplashAct reads the prompt's answer under this request code.
     */
    public static final int REQUEST_PERMISSION = 10013;

    public static void showPermissionDialog(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PermissionAct.class), REQUEST_PERMISSION);
    }

    /**
     * The prompt may come up until the user has once cancelled it.
     */
    public static boolean shouldRequestNow() {
        return !PreferenceUtils.getBoolean(StartupUtils.KEY_PERMISSION_CANCELED, false);
    }
}
