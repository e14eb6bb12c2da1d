package com.ralbetec.jalnoren.baseservice.core;

import android.util.Log;

/**
 * Runs SDK init steps so that a failing step is logged and does not end the app.
 */
public class AppCallbackThreadManager {
    private static final AppCallbackThreadManager INSTANCE = new AppCallbackThreadManager();

    public static AppCallbackThreadManager getInstance() {
        return INSTANCE;
    }

    public void safeInitSDK(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            Log.e("AppCallbackThread", "SDK init step failed", e);
        }
    }
}
