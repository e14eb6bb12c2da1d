/*
 * Queues a runnable on the main looper, to run later on the main thread.
 */
package com.ralbetec.jalnoren.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
