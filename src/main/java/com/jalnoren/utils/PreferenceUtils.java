/*
 * Reads and writes one private preferences file, fetched afresh on each call through the App
 * singleton.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.app.App;

/**
 * The app's one preferences file.
 */
public class PreferenceUtils {
    private static final String NAME = "jalnoren_prefs";

    private static SharedPreferences prefs() {
        // Needs App.init to have run, since App.get supplies the context.
        return App.get().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, while later reads see the new value at once.
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Stores a Boolean as a boolean and anything else as its text.
     */
    public static void put(String key, Object value) {
        if (value instanceof Boolean) {
            prefs().edit().putBoolean(key, (Boolean) value).apply();
        } else {
            // A null value is stored as the text "null"; a key written here as text can't later be
            // read with getBoolean, so each key keeps one type.
            putString(key, String.valueOf(value));
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }
}
