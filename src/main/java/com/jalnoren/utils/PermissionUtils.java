/*
 * Finds the permissions the app still needs to ask for by reading its manifest and comparing it
 * with what is granted.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.jalnoren.app.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {

    /**
     * The permissions that the manifest asks for; those granted at install are never denied.
     */
    public static List<String> getRequiredPermissions(Context context) {
        List<String> required = new ArrayList<>();
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Null when the manifest asks for no permissions, and then the list stays empty.
            if (info.requestedPermissions != null) {
                required.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and yields an empty list, so callers see nothing to
            // request.
            LogHelper.info("permission lookup failed: " + e.getMessage());
        }
        return required;
    }

    /**
     * A new list of those permissions that are not granted yet.
     */
    public static List<String> getDeniedPermissions(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked in order, so the result keeps the input's order and any
            // duplicates.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static boolean hasPermissionsToRequest() {
        // Needs App.init to have run first, since App.get supplies the context.
        App app = App.get();
        return !getDeniedPermissions(app, getRequiredPermissions(app)).isEmpty();
    }
}
