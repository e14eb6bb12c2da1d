/*
 * Logs a throwable at error level, with its stack trace, under the BBLog tag.
 */
package com.jalnoren.utils;

import android.util.Log;

public class BBLogUtil {
    private static final String TAG = "BBLog";

    public static void e(Throwable throwable) {
        // String.valueOf turns a null message into "null".
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
