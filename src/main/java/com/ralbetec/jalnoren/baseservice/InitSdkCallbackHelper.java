/*
 * Writes one info log line per SDK init result, marked as at init or after init, with the callback
 * named by its string form ("null" when absent).
 */
package com.ralbetec.jalnoren.baseservice;

import com.jalnoren.utils.LogHelper;

/**
 * Reports an SDK init result that a callback received.
 */
public class InitSdkCallbackHelper {
    public static void initSDKCallback(AppModuleManager.InitSDKCallback callback, String result) {
        LogHelper.info("initSDK " + result + " for " + callback);
    }

    public static void afterSDKInitCallback(AppModuleManager.InitSDKCallback callback, String result) {
        LogHelper.info("after initSDK " + result + " for " + callback);
    }
}
