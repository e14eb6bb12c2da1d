/*
 * Writes to the system log under the one tag "jalnoren".
 */
package com.jalnoren.utils;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "jalnoren";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Debug level, below info, for more detailed output.
     */
    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
