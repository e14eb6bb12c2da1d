/*
 * Walks one full start under Robolectric: SplashAct with the launch parameters, the privacy screen
 * answered with agree, and the permission screen with every requested permission granted. It then
 * reaches the game, printing each screen and the text it shows. Each step checks the screen's
 * class and request code before answering it.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoren.engine.GameActivity;
import com.ralbetec.jalnoren.selfcare.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Starts the app from SplashAct under Robolectric and answers it as a user would: agrees to the
 * privacy agreement and grants the permissions asked for. Run it with
 * mvn -q test -Dtest=LaunchApp -Dlaunch.params=VALUE (README).
 */
public class LaunchApp extends AppTestSupport {

    private static void reached(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
    }

    @Test
    public void run() {
        // Without the launch.params property, this fixed value is passed.
        SplashAct splash = launch(System.getProperty("launch.params", "a%3Db+c"));
        reached(splash);

        // 10010 is StartProcessManager.REQUEST_PRIVACY.
        PrivacyAct privacy = openForResult(splash, PrivacyAct.class, 10010);
        reached(privacy);
        privacy.findViewById(R.id.btn_privacy_agree).performClick();
        returnResult(splash, privacy);

        PermissionAct prompt = openForResult(splash, PermissionAct.class, 10013);
        reached(prompt);
        System.out.println(((TextView) prompt.findViewById(R.id.tv_permissions)).getText());
        prompt.findViewById(R.id.btn_permission_ok).performClick();
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        // Permissions are granted in the shadow application, then reported to the screen's result
        // callback by hand as all granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        prompt.onRequestPermissionsResult(10013, asked, granted);
        returnResult(splash, prompt);

        GameActivity game = openGame(splash);
        reached(game);
        System.out.println(((TextView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getText());
        // The splash is expected to be finishing once it has started the game.
        assertTrue(splash.isFinishing());
    }
}
