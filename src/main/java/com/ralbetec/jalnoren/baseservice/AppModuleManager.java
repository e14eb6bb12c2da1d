/*
 * A singleton that runs the video player init on a worker thread and tells the registered
 * callbacks. beforeSDKInit runs on the thread that called initSDK. The rest run on the main thread
 * once the worker finishes, and then the list is emptied.
 */
package com.ralbetec.jalnoren.baseservice;

import android.os.Handler;
import android.os.Looper;

import com.jalnoren.managers.AppStateManager;
import com.ralbetec.jalnoren.selfcare.BuildConfig;
import com.ralbetec.jalnoren.videoplayer.core.VideoPlayerManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Initializes the app's modules once per process, on a worker thread. Init is done, and the
 * callbacks are told, on the main thread.
 */
public class AppModuleManager {
    private static final AppModuleManager INSTANCE = new AppModuleManager();

    private final List<InitSDKCallback> callbacks = new ArrayList<>();
    /**
     * Set as soon as initSDK begins, so later calls do nothing.
     */
    private boolean started;
    /**
     * Set only in finishInit, after the worker is done; it means init has finished, not that it
     * succeeded.
     */
    private boolean initialized;

    public static AppModuleManager get() {
        return INSTANCE;
    }

    public void initSDK() {
        // Only the first call starts init; a later call does not repeat it or run beforeSDKInit
        // again.
        if (started) {
            return;
        }
        started = true;
        // A copy is iterated, so a callback may register another without disturbing the loop. Only
        // callbacks added before this point get beforeSDKInit.
        for (InitSDKCallback callback : new ArrayList<>(callbacks)) {
            callback.beforeSDKInit();
        }
        // Init runs off the caller's thread, on a thread named "sdk-init".
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    VideoPlayerManagerImpl.init(BuildConfig.DEBUG);
                    result = "success";
                } catch (RuntimeException e) {
                    result = "failed: " + e;
                }
                final String initResult = result;
                // Posted to the main looper, so finishInit and every later callback run on the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finishInit(initResult);
                    }
                });
            }
        }, "sdk-init").start();
    }

    private void finishInit(String result) {
        // Set before the callbacks run, so a callback that calls hasInitSDK already gets true.
        initialized = true;
        AppStateManager.INSTANCE.recordState("sdkInit", result);
        // Each callback gets its three calls in a fixed order: initSDKCallback, then afterSDKInit,
        // then afterSDKInitCallback, all with the same result text.
        for (InitSDKCallback callback : new ArrayList<>(callbacks)) {
            callback.initSDKCallback(result);
            callback.afterSDKInit();
            callback.afterSDKInitCallback(result);
        }
        // Emptied after use, so each callback is told once.
        callbacks.clear();
    }

    public boolean hasInitSDK() {
        return initialized;
    }

    /**
     * The callback is told of the init that is running or still to come, once.
     */
    public void addInitSDKCallback(InitSDKCallback callback) {
        callbacks.add(callback);
    }

    public interface InitSDKCallback {
        void beforeSDKInit();

        void afterSDKInit();

        void initSDKCallback(String result);

        void afterSDKInitCallback(String result);
    }
}
