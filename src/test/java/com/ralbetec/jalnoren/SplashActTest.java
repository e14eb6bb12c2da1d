/*
 * Tests the splash screen from first launch to hand-off. They cover the startup side effects
 * (cutout mode, design size, the startup event, stored launch params, SDK init), the privacy
 * agreement and the permission prompt that follows it, relaunch and early-finish cases, and
 * forwarding of permission results. Most tests launch the splash, step through the privacy screen
 * (request 10010) and the permission prompt (10013) with helpers, and then check preferences, logs
 * or the next started activity. In this setup READ_PHONE_STATE is the only required permission,
 * and it starts out not granted.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Process;
import android.view.DisplayCutout;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jalnoren.app.App;
import com.jalnoren.engine.GameActivity;
import com.jalnoren.utils.PermissionUtils;
import com.ralbetec.jalnoren.base.proxy.AnalysisManager;
import com.ralbetec.jalnoren.baseservice.AppModuleManager;
import com.ralbetec.jalnoren.baseservice.BBPermissionRequestManager;
import com.ralbetec.jalnoren.baseservice.utils.NotchScreenUtil;
import com.ralbetec.jalnoren.selfcare.R;
import com.superdo.magina.autolayout.AutoLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class SplashActTest extends AppTestSupport {

    /**
     * Scans every captured log entry. It matches the tag exactly and the message by substring, so
     * a message that only contains the text also counts.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstLaunchRunsTheChecksAndStartsTheSdkBeforeHandingOver() {
        // URL decoding turns "a%3Db+c" into "a=b c": %3D becomes '=' and '+' becomes a space.
        SplashAct splash = launch("a%3Db+c");

        assertTrue(logged("jalnoren", "state appState: 应用启动初始化SDK"));
        // Short-edges mode lets the layout extend into the cutout area.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                splash.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // In portrait the design size is 1080 wide by 1920 high; the landscape test expects the
        // two values swapped.
        assertEquals(1080, AutoLayout.designWidth);
        assertEquals(1920, AutoLayout.designHeight);
        assertEquals(AutoLayout.ScreenOrientation.PORTRAIT, AutoLayout.orientation);
        // The startup event is logged with app_id set to the package name.
        assertTrue(logged(AnalysisManager.TAG, SplashAct.startupEventId + " {app_id=com.ralbetec.jalnoren.selfcare"));
        assertEquals("", prefs().getString("LAUNCH_DATA", null));
        assertEquals("a=b c", prefs().getString("LAUNCH_APP_PARAMS", null));
        assertEquals(Process.myPid(), App.get().processId);
        // Init was still running when the splash asked, so the splash's callback got its result.
        assertTrue(AppModuleManager.get().hasInitSDK());
        assertTrue(logged("jalnoren", "initSDK success for com.ralbetec.jalnoren.SplashAct"));
        assertTrue(logged("jalnoren", "state appState: SDK初始化完成"));
        // No agreement is stored yet, so the splash opens the privacy screen.
        openForResult(splash, PrivacyAct.class, 10010);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeLaunchSetsTheLandscapeDesignSize() {
        launch("x");
        assertEquals(1920, AutoLayout.designWidth);
        assertEquals(1080, AutoLayout.designHeight);
        assertEquals(AutoLayout.ScreenOrientation.LANDSCAPE, AutoLayout.orientation);
    }

    @Test
    public void launchWithoutParamsClearsTheStoredOnes() {
        // commit() writes the stale value synchronously, so it is in place before the launch.
        prefs().edit().putString("LAUNCH_APP_PARAMS", "old").commit();
        // A launch without params overwrites the old value with "" instead of leaving it.
        launch(null);
        assertEquals("", prefs().getString("LAUNCH_APP_PARAMS", null));
    }

    @Test
    public void paramsThatDoNotDecodeAreStoredAsGiven() {
        // "50%" ends in an incomplete percent escape, so decoding fails and the raw text is kept.
        launch("50%");
        assertEquals("50%", prefs().getString("LAUNCH_APP_PARAMS", null));
    }

    @Test
    public void agreeingSavesItAndPromptsForDeniedPermissions() {
        SplashAct splash = launch("x");
        PrivacyAct privacy = openForResult(splash, PrivacyAct.class, 10010);
        privacy.findViewById(R.id.btn_privacy_agree).performClick();
        // Clicking agree also finishes the privacy screen.
        assertTrue(privacy.isFinishing());
        returnResult(splash, privacy);

        assertTrue(prefs().getBoolean("privacy_agreement", false));
        PermissionAct prompt = openForResult(splash, PermissionAct.class, 10013);
        // The prompt's text lists the denied permissions one per line, so the last line is
        // READ_PHONE_STATE.
        assertTrue(((TextView) prompt.findViewById(R.id.tv_permissions)).getText().toString()
                .endsWith("\n" + Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void agreeingWithNothingDeniedGoesStraightToTheGame() {
        // Granting the only required permission leaves nothing to prompt for.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashAct splash = launch("x");
        PrivacyAct privacy = openForResult(splash, PrivacyAct.class, 10010);
        privacy.findViewById(R.id.btn_privacy_agree).performClick();
        returnResult(splash, privacy);

        openGame(splash);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingTheAgreementExitsTheApp() {
        ShadowProcess.clearKilledProcesses();
        SplashAct splash = launch("x");
        PrivacyAct privacy = openForResult(splash, PrivacyAct.class, 10010);
        privacy.findViewById(R.id.btn_privacy_refuse).performClick();
        returnResult(splash, privacy);

        // The default of true makes a missing key fail this check, so refusing must actually store
        // false.
        assertFalse(prefs().getBoolean("privacy_agreement", true));
        assertTrue(splash.isFinishing());
        // Refusing kills the process and starts nothing after it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Agrees on the privacy screen and returns the permission prompt that is expected to open next
     * with 10013.
     */
    private static PermissionAct promptAfterAgreeing(SplashAct splash) {
        PrivacyAct privacy = openForResult(splash, PrivacyAct.class, 10010);
        privacy.findViewById(R.id.btn_privacy_agree).performClick();
        returnResult(splash, privacy);
        return openForResult(splash, PermissionAct.class, 10013);
    }

    @Test
    public void answeredPromptChecksAgainWithoutPromptingAndStartsTheGame() {
        SplashAct splash = launch("x");
        PermissionAct prompt = promptAfterAgreeing(splash);
        prompt.findViewById(R.id.btn_permission_ok).performClick();
        // OK asks the system for exactly the permissions that were denied.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(prompt).getLastRequestedPermission().requestedPermissions));
        // The user denies it: the prompt is still answered, and the denied permission asks no more.
        prompt.onRequestPermissionsResult(10013, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        returnResult(splash, prompt);

        openGame(splash);
    }

    @Test
    public void cancelledPromptStartsTheGameAndIsNotShownAgain() {
        SplashAct splash = launch("x");
        PermissionAct prompt = promptAfterAgreeing(splash);
        // Cancelling still hands over to the game.
        prompt.findViewById(R.id.btn_permission_cancel).performClick();
        returnResult(splash, prompt);
        openGame(splash);

        // Running the step after privacy again goes straight to the game: the cancelled prompt is
        // not shown a second time, even though the permission is still denied.
        splash.proceedAfterPrivacy();
        idle();
        assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionResultsReachingTheSplashGoToTheRequestManager() {
        SplashAct splash = launch("x");
        final AtomicReference<int[]> answer = new AtomicReference<>();
        // The request is made through the manager with code 7, so only a result with that code
        // reaches this listener.
        BBPermissionRequestManager.getInstance().requestPermissions(splash, new String[]{Manifest.permission.READ_PHONE_STATE}, 7,
                new BBPermissionRequestManager.ResultListener() {
                    @Override
                    public void onResult(String[] permissions, int[] grantResults) {
                        answer.set(grantResults);
                    }
                });
        // The splash passes the result on to the manager, and the manager calls the listener.
        splash.onRequestPermissionsResult(7, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PackageManager.PERMISSION_GRANTED, answer.get()[0]);
    }

    @Test
    public void agreedLaunchOpensTheGameWithTheExtras() {
        // With the agreement already stored, the splash skips the privacy screen.
        prefs().edit().putBoolean("privacy_agreement", true).commit();
        SplashAct splash = launch("a%3Db+c");

        GameActivity game = openGame(splash);
        assertTrue(splash.isFinishing());
        // The game gets the raw, still-encoded params, while the preferences hold the decoded "a=b
        // c".
        assertEquals("a%3Db+c", game.getIntent().getStringExtra("LAUNCH_APP_PARAMS"));
    }

    @Test
    public void secondLaunchInTheSameProcessRelaunches() {
        ShadowProcess.clearKilledProcesses();
        // The first splash is left waiting on its privacy screen, so the second launch happens in
        // the same process.
        openForResult(launch("x"), PrivacyAct.class, 10010);
        SplashAct second = launch("x");

        // The relaunch is started from the application context. With FLAG_ACTIVITY_CLEAR_TASK it
        // replaces the whole task, after which the process is killed.
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashAct.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(second.isFinishing());
    }

    @Test
    public void launchOverAnotherScreenOfTheAppFinishesWithoutSdkInit() throws Exception {
        // Another screen of the app is already running when the splash is launched.
        Robolectric.buildActivity(GameActivity.class).setup();
        SplashAct splash = launch("x");

        assertTrue(splash.isFinishing());
        // The manager's private started flag stays false, which shows that SDK init never began.
        assertFalse((Boolean) getField(AppModuleManager.get(), "started"));
    }

    @Test
    public void cutoutSizeIsKeptOnceTheWindowIsAttached() {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // The safe inset at the top is 66, which matches the 66-pixel-high bounding rect of the
        // notch.
        display.setDisplayCutout(new DisplayCutout(new Rect(0, 66, 0, 0), Collections.singletonList(new Rect(400, 0, 680, 66))));
        launch("x");
        assertEquals(66, NotchScreenUtil.getNotchSize(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void requiredPermissionsAreTheManifestsDangerousOnes() {
        // Only dangerous permissions from the manifest count as required; in this setup that is
        // just READ_PHONE_STATE.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                PermissionUtils.getRequiredPermissions(RuntimeEnvironment.getApplication()));
    }
}
