/*
 * Checks how each launch setting, read as a boolean resource, changes the splash's path: turning
 * off the permission check, filtering prompts by rationale, allowing a second launch, and plugin
 * mode's hand-off after the splash is destroyed. Each test puts its values into
 * SettingsApp.SETTINGS, and the app under test reads that map in place of its resource booleans.
 * Because the map is static, defaults() empties it before every test. The tests expect request
 * code 10010 for the privacy screen and 10013 for the permission prompt.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.jalnoren.engine.GameActivity;
import com.ralbetec.jalnoren.selfcare.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/**
 * The launch's branches that settings.xml decides.
 */
@Config(application = SettingsApp.class)
public class LaunchSettingsTest extends AppTestSupport {

    @Before
    public void defaults() {
        SettingsApp.SETTINGS.clear();
    }

    /**
     * Walks the splash through the privacy screen: it expects that screen opened for result with
     * 10010, clicks agree and hands the result back. It returns the same splash so calls can be
     * chained.
     */
    private static SplashAct agreeTo(SplashAct splash) {
        PrivacyAct privacy = openForResult(splash, PrivacyAct.class, 10010);
        privacy.findViewById(R.id.btn_privacy_agree).performClick();
        returnResult(splash, privacy);
        return splash;
    }

    @Test
    public void permissionCheckOffGoesFromTheAgreementToTheGame() {
        // READ_PHONE_STATE is still not granted here, yet agreeing leads straight to the game
        // because the check is switched off.
        SettingsApp.SETTINGS.put(R.bool.permission_check_disabled, true);
        openGame(agreeTo(launch("x")));
    }

    @Test
    public void rationaleFilterPromptsOnlyForPermissionsTheSystemWouldExplain() {
        SettingsApp.SETTINGS.put(R.bool.filter_permissions_by_rationale, true);
        openGame(agreeTo(launch("x")));

        // With no rationale the first launch skipped the prompt; once the system would explain
        // READ_PHONE_STATE, the next launch asks for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        SplashAct splash = launch("x");
        // Calling proceedAfterPrivacy directly skips the agreement screen, and idle() lets the
        // posted step run.
        splash.proceedAfterPrivacy();
        idle();
        openForResult(splash, PermissionAct.class, 10013);
    }

    @Test
    public void relaunchAllowedLetsASecondLaunchGoOn() {
        SettingsApp.SETTINGS.put(R.bool.relaunch_allowed, true);
        // Clears earlier kills so that wasKilled reports only on this test.
        ShadowProcess.clearKilledProcesses();
        // The agreement the first launch asks for is not opened, so no other screen is in front.
        shadowOf(launch("x")).getNextStartedActivity();
        // With relaunch allowed, the second launch shows its own privacy screen instead of
        // restarting the process.
        openForResult(launch("x"), PrivacyAct.class, 10010);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void handOffIsDroppedOnceTheSplashIsGone() {
        // By default, nothing is started once the splash has been destroyed.
        assertNull(shadowOf(agreeThenLeave()).getNextStartedActivity());
    }

    @Test
    public void pluginModeHandsOffAfterTheSplashIsGone() {
        SettingsApp.SETTINGS.put(R.bool.plugin_mode, true);
        SplashAct plugin = agreeThenLeave();
        // In plugin mode the game is still started from the destroyed splash.
        assertEquals(GameActivity.class.getName(), shadowOf(plugin).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The privacy answer arrives, and the splash is destroyed before its posted hand-off runs.
     */
    private static SplashAct agreeThenLeave() {
        // With the check off, the only step left after agreeing is the hand-off to the game.
        SettingsApp.SETTINGS.put(R.bool.permission_check_disabled, true);
        ActivityController<SplashAct> controller = Robolectric.buildActivity(SplashAct.class).setup();
        idle();
        SplashAct splash = controller.get();
        Intent privacy = openForResult(splash, PrivacyAct.class, 10010).getIntent();
        // The result is delivered straight to the splash, so its hand-off is only posted and has
        // not run yet.
        shadowOf(splash).receiveResult(privacy, Activity.RESULT_OK, null);
        // Destroying before idle() makes the posted hand-off run on a splash that is already gone.
        controller.pause().stop().destroy();
        idle();
        return splash;
    }
}
