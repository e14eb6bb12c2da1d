package com.jalnoren.utils;

import java.util.Locale;

public class TimeUtil {
    /**
     * Seconds as minutes and seconds, 65 as "01:05".
     */
    public static String getMinutes(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
