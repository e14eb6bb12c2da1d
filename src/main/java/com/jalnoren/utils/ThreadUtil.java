package com.jalnoren.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Posts work to the main thread. While an activity is attached, work that comes due after it was
 * destroyed is dropped.
 */
public class ThreadUtil {
    private static WeakReference<Activity> attached;

    public static void attach(Activity activity) {
        attached = new WeakReference<>(activity);
    }

    public static void post(final Runnable task, int delayMs) {
        final WeakReference<Activity> owner = attached;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = owner == null ? null : owner.get();
                if (owner == null || (activity != null && !activity.isDestroyed())) {
                    task.run();
                }
            }
        }, delayMs);
    }
}
