package com.ralbetec.jalnoren.baseservice.core;

import android.os.Looper;
import android.util.Log;

import com.ralbetec.jalnoren.utils.HandlerUtil;

/**
 * Runs SDK init steps on the main thread, so that a failing step is logged and does not end the app.
 */
public class AppCallbackThreadManager {
    private static final AppCallbackThreadManager INSTANCE = new AppCallbackThreadManager();

    public static AppCallbackThreadManager getInstance() {
        return INSTANCE;
    }

    public void safeInitSDK(final Runnable step) {
        Runnable safeStep = new Runnable() {
            @Override
            public void run() {
                try {
                    step.run();
                } catch (RuntimeException e) {
                    Log.e("AppCallbackThread", "SDK init step failed", e);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safeStep.run();
        } else {
            HandlerUtil.post(safeStep);
        }
    }
}
