/*
 * Keeps one pending listener per request code, asks the system for permissions, and routes each
 * answer to its listener.
 */
package com.ralbetec.jalnoren.baseservice;

import android.app.Activity;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import com.jalnoren.utils.LogHelper;

/**
 * Asks for permissions and hands each answer to the listener of the request it belongs to.
 */
public class BBPermissionRequestManager {
    private static final BBPermissionRequestManager INSTANCE = new BBPermissionRequestManager();

    /**
     * Keyed by request code; a second request with the same code replaces the first request's
     * listener.
     */
    private final SparseArray<ResultListener> pending = new SparseArray<>();

    public static BBPermissionRequestManager getInstance() {
        return INSTANCE;
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode, ResultListener listener) {
        // Stored before the request is made, so the listener is in place when the answer comes
        // back.
        pending.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ResultListener listener = pending.get(requestCode);
        // Removed before it runs, so each listener gets at most one answer.
        pending.remove(requestCode);
        if (listener == null) {
            // An answer whose code has no listener, or whose listener was already used, is logged
            // and dropped.
            LogHelper.info("permission result with no request: " + requestCode);
            return;
        }
        listener.onResult(permissions, grantResults);
    }

    public interface ResultListener {
        void onResult(String[] permissions, int[] grantResults);
    }
}
