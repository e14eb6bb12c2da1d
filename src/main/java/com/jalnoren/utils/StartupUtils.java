package com.jalnoren.utils;

import android.os.Build;

import com.jalnoren.app.App;
import com.jalnoren.managers.AppStateManager;
import com.ralbetec.jalnoren.selfcare.R;

/**
 * The launch's records and the permission stage's settings.
 */
public class StartupUtils {
    public static final String KEY_PERMISSION_CANCELED = "permission_request_canceled";

    public static void onLaunchStart() {
        AppStateManager.INSTANCE.recordState("launchState", "launch checks started");
    }

    public static void onDuplicateLaunch() {
        AppStateManager.INSTANCE.recordState("launchState", "launched again in the same process");
    }

    /**
     * A cancelled prompt is remembered, so that PermissionManager asks no more.
     */
    public static void onPermissionRequestCanceled() {
        PreferenceUtils.put(KEY_PERMISSION_CANCELED, true);
    }

    /**
     * Before Android 6 permissions are granted at install, so there is nothing to check.
     */
    public static boolean shouldSkipPermissionCheck() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isPermissionCheckDisabled();
    }

    public static boolean shouldFilterByRationale() {
        return setting(R.bool.filter_permissions_by_rationale);
    }

    public static boolean isPermissionCheckDisabled() {
        return setting(R.bool.permission_check_disabled);
    }

    /**
     * A launch setting from res/values/settings.xml.
     */
    public static boolean setting(int id) {
        return App.get().getResources().getBoolean(id);
    }
}
