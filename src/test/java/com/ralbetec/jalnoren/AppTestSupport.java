/*
 * Base for app-level tests under Robolectric: newProcess puts the statics that the sandbox carries
 * over back to their start values, and reflection helpers reach private fields. launch,
 * openForResult, returnResult and openGame walk SplashAct through the screens it starts, in that
 * order, with idle letting the SDK init thread and main-looper posts run.
 */
package com.ralbetec.jalnoren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.jalnoren.engine.GameActivity;
import com.jalnoren.utils.ThreadUtil;
import com.jalnoren.app.App;
import com.ralbetec.jalnoren.baseservice.AppModuleManager;
import com.ralbetec.jalnoren.baseservice.utils.NotchScreenUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Runs the app as Android would under Robolectric. Statics outlive a test in Robolectric's
 * sandbox, so each test starts them as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @Before
    public void newProcess() throws Exception {
        // Robolectric's pid is 0, which no Android process has.
        ShadowProcess.setPid(4242);
        // Clearing the App instance, the module manager's started and initialized flags and its
        // callbacks means sdkInitRunning sees init as not yet started.
        setStatic(App.class, "instance", null);
        setField(AppModuleManager.get(), "started", false);
        setField(AppModuleManager.get(), "initialized", false);
        ((List<?>) getField(AppModuleManager.get(), "callbacks")).clear();
        setStatic(ThreadUtil.class, "attached", null);
        setStatic(NotchScreenUtil.class, "notchSize", 0);
        GameActivity.MESSAGES.clear();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField looks only at the named class, not its superclasses; primitive fields
        // take boxed values, and a wrong type throws IllegalArgumentException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    protected static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("jalnoren_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A null params adds no LAUNCH_APP_PARAMS extra; setup takes the splash through create, start
     * and resume before idle.
     */
    protected static SplashAct launch(String params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashAct.class);
        if (params != null) {
            intent.putExtra("LAUNCH_APP_PARAMS", params);
        }
        SplashAct splash = Robolectric.buildActivity(SplashAct.class, intent).setup().get();
        idle();
        return splash;
    }

    /**
     * Lets the SDK init thread finish and the main thread run what it posted.
     */
    protected static void idle() {
        try {
            // At least 20 rounds, each sleeping 10 ms of real time for the init thread and moving
            // the looper 10 ms; while init has started but not finished it goes on, up to 1000
            // rounds.
            for (int i = 0; i < 20 || (sdkInitRunning() && i < 1000); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean sdkInitRunning() throws Exception {
        // True only between the start of SDK init and hasInitSDK reporting done; before any start
        // it is false, so idle stops after 20 rounds.
        return (Boolean) getField(AppModuleManager.get(), "started") && !AppModuleManager.get().hasInitSDK();
    }

    /**
     * Opens the screen that the splash started for a result, as Android would.
     */
    protected static <T extends Activity> T openForResult(SplashAct splash, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The same start also sits in the plain started-activity queue; taking it here lets
        // openGame later read the game's intent rather than this screen's.
        shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /**
     * Hands the screen's result back to the splash.
     */
    protected static void returnResult(SplashAct splash, Activity screen) {
        // The screen's result code and data reach the splash's onActivityResult, matched by the
        // intent that started the screen; idle then runs what the splash posts in response.
        shadowOf(splash).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    protected static GameActivity openGame(SplashAct splash) {
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GameActivity.class, started).setup().get();
    }
}
