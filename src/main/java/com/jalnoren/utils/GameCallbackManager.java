package com.jalnoren.utils;

import com.jalnoren.engine.GameActivity;

/**
 * Hands messages from the app's plug-ins to the game.
 */
public class GameCallbackManager {
    public static void gameCallback(String type, String key, String value) {
        LogHelper.info("game callback " + type + " " + key + " " + value);
        GameActivity.receive(type, key, value);
    }
}
