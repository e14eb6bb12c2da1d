/*
 * Stand-in for the ad service, which is not in this code: its patch ad before a video is a plain
 * placeholder view, ready once the app is bound.
 */
package com.jalnoren.plugins.pao;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.app.App;

public class AdManagerPao {
    public static boolean isVideoPatchPreReady() {
        return App.get() != null;
    }

    public static View getVideoPatchPreView() {
        if (!isVideoPatchPreReady()) {
            return null;
        }
        TextView ad = new TextView(App.get());
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x30, 0x50, 0x90));
        return ad;
    }
}
