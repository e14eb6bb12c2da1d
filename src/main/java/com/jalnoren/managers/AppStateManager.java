package com.jalnoren.managers;

import com.jalnoren.utils.LogHelper;

/**
 * Records the app's states as they are passed, in the log, so that a run can be traced.
 */
public enum AppStateManager {
    INSTANCE;

    public void recordState(String key, String state) {
        LogHelper.info("state " + key + ": " + state);
    }
}
