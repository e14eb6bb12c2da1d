package com.jalnoren.managers;

import android.content.Intent;

import com.jalnoren.utils.LogHelper;
import com.jalnoren.utils.PreferenceUtils;

/**
 * Keeps the link that the app was launched with (a notification or a web page), "" for none.
 */
public class LaunchIntentManager {
    private static final LaunchIntentManager INSTANCE = new LaunchIntentManager();

    public static LaunchIntentManager getInstance() {
        return INSTANCE;
    }

    public void handleIntent(Intent intent) {
        String data = intent == null || intent.getDataString() == null ? "" : intent.getDataString();
        LogHelper.info("launch data: " + data);
        PreferenceUtils.putString("LAUNCH_DATA", data);
    }
}
