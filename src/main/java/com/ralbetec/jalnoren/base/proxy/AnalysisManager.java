package com.ralbetec.jalnoren.base.proxy;

import android.util.Log;

import java.util.Map;

/**
 * Analysis events; with no analysis service in this app they are written to the log.
 */
public class AnalysisManager {
    public static final String TAG = "AnalysisManager";

    public static void recordEvent(String eventId, Map<String, String> params) {
        Log.i(TAG, eventId + " " + params);
    }
}
