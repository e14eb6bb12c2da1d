/*
 * Runs a callback once AppModuleManager has finished SDK init, whether or not init is done yet.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.listeners.SimpleCallback;
import com.ralbetec.jalnoren.baseservice.AppModuleManager;

public class SdkInitHelper {
    /**
     * Calls back once AppModuleManager has finished SDK init: at once when it has.
     */
    public static void whenReady(final SimpleCallback callback) {
        // Already done: the callback runs at once, on the caller's thread.
        if (AppModuleManager.get().hasInitSDK()) {
            callback.onCallback();
            return;
        }
        // Not done yet: the callback runs from afterSDKInit, which finishInit calls on the main
        // thread; it runs only if initSDK is called at some point.
        AppModuleManager.get().addInitSDKCallback(new AppModuleManager.InitSDKCallback() {
            @Override
            public void beforeSDKInit() {
            }

            @Override
            public void afterSDKInit() {
                callback.onCallback();
            }

            @Override
            public void initSDKCallback(String result) {
            }

            @Override
            public void afterSDKInitCallback(String result) {
            }
        });
    }
}
