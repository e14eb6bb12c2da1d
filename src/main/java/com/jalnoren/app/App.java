package com.jalnoren.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.ralbetec.jalnoren.SplashAct;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the app's live activities, the one in front, and the process id of the
 * launch that started the SDK.
 */
public class App extends Application {

    private static App instance;

    /**
     * Pid written by the first launch in this process; 0 until then.
     */
    public int processId;
    /**
     * The app's started activity that is in front, never a splash.
     */
    public Activity currentActivity;

    private final List<Activity> activities = new ArrayList<>();

    /**
     * Binds the activity's application as the singleton; null when it is no App.
     */
    public static App init(Activity activity) {
        instance = activity.getApplication() instanceof App ? (App) activity.getApplication() : null;
        return instance;
    }

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!(activity instanceof SplashAct)) {
                    currentActivity = activity;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * Starts the app anew from its launch intent in a fresh task, and ends this process.
     */
    public void relaunch() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        exitApp();
    }

    /**
     * Finishes every activity of the app and ends the process.
     */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}
