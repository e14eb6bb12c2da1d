/*
 * Builds a fresh map for each call, so a caller can add its own entries.
 */
package com.jalnoren.utils;

import android.os.Build;

import com.ralbetec.jalnoren.selfcare.BuildConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The params that every analysis event carries.
 */
public class EventParamsUtils {
    public static Map<String, String> getParams() {
        // LinkedHashMap keeps insertion order, so entries come out as app_id, app_version,
        // os_version, device_model.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", BuildConfig.APPLICATION_ID);
        params.put("app_version", BuildConfig.VERSION_NAME);
        // The API level as text, for example "33".
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("device_model", Build.MODEL);
        return params;
    }
}
