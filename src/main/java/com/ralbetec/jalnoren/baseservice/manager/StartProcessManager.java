package com.ralbetec.jalnoren.baseservice.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnoren.engine.GameActivity;
import com.jalnoren.managers.PrivacyManager;
import com.ralbetec.jalnoren.PrivacyAct;

/**
 * Takes over from the splash: the privacy agreement until it is agreed, then the game.
 */
public class StartProcessManager {
    /**
     * SplashAct reads the agreement's answer under this request code.
     */
    public static final int REQUEST_PRIVACY = 10010;

    private static final StartProcessManager INSTANCE = new StartProcessManager();

    public static StartProcessManager getInstance() {
        return INSTANCE;
    }

    public void startProcess(Activity activity, Bundle extras) {
        if (!PrivacyManager.isAgreed()) {
            activity.startActivityForResult(new Intent(activity, PrivacyAct.class), REQUEST_PRIVACY);
            return;
        }
        Intent intent = new Intent(activity, GameActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
