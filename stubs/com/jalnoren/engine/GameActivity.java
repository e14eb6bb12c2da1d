/*
 * Stand-in for the game engine's main screen, a host program that is not in this code: it shows
 * the extras it was started with and the messages that the app sends to the game.
 */
package com.jalnoren.engine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends Activity {
    /**
     * Messages that reached the game, as "type key value".
     */
    public static final List<String> MESSAGES = new ArrayList<>();

    private TextView text;

    public static void receive(String type, String key, String value) {
        MESSAGES.add(type + " " + key + " " + value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        setContentView(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StringBuilder shown = new StringBuilder("Game started with:");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                shown.append('\n').append(key).append(" = ").append(extras.get(key));
            }
        }
        for (String message : MESSAGES) {
            shown.append("\nmessage: ").append(message);
        }
        text.setText(shown);
    }
}
