/*
 * Wraps the app's Resources so that getBoolean answers from the static SETTINGS map first and uses
 * the real resource value for any id the map lacks. The wrapper is built on the first call and
 * reused after that.
 */
package com.ralbetec.jalnoren;

import android.content.res.Resources;

import com.jalnoren.app.App;

import java.util.HashMap;
import java.util.Map;

/**
 * The app with launch settings that a test chooses in place of res/values/settings.xml.
 */
public class SettingsApp extends App {
    static final Map<Integer, Boolean> SETTINGS = new HashMap<>();

    private Resources resources;

    @Override
    public Resources getResources() {
        if (resources == null) {
            Resources base = super.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    Boolean value = SETTINGS.get(id);
                    // A null entry means the test set nothing for that id.
                    return value != null ? value : super.getBoolean(id);
                }
            };
        }
        return resources;
    }
}
