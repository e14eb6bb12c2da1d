package com.jalnoren.managers;

import com.jalnoren.utils.PreferenceUtils;

/**
 * Whether the user agreed to the privacy agreement, kept across launches.
 */
public class PrivacyManager {
    private static final String KEY = "privacy_agreement";

    public static void setAgreed(boolean agreed) {
        PreferenceUtils.put(KEY, agreed);
    }

    public static boolean isAgreed() {
        return PreferenceUtils.getBoolean(KEY, false);
    }
}
