/*
 * Launch activity that fixes the layout design size, initializes the App singleton, then posts its
 * launch checks instead of running them inside onCreate. Those checks record a startup event,
 * store launch parameters, stop a second launch in the same process, and then either finish, when
 * an activity is already current, or start SDK init. SDK init completes either at once or through
 * a registered callback, and only then does StartProcessManager take over with the intent extras.
 * Privacy and permission results come back through onActivityResult, which exits the app or routes
 * into checkPermissions or initSdkAndStart.
 */
package com.ralbetec.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.jalnoren.app.App;
import com.jalnoren.listeners.SimpleCallback;
import com.jalnoren.managers.AppStateManager;
import com.jalnoren.managers.LaunchIntentManager;
import com.jalnoren.managers.PermissionManager;
import com.jalnoren.managers.PrivacyManager;
import com.jalnoren.plugins.pao.PluginStatus;
import com.jalnoren.plugins.pao.SdkInitHelper;
import com.jalnoren.utils.EventParamsUtils;
import com.jalnoren.utils.LogHelper;
import com.jalnoren.utils.PermissionUtils;
import com.jalnoren.utils.PreferenceUtils;
import com.jalnoren.utils.ScreenUtils;
import com.jalnoren.utils.StartupUtils;
import com.jalnoren.utils.ThreadUtil;
import com.jalnoren.utils.deviceutils.DeviceUtils;
import com.ralbetec.jalnoren.base.proxy.AnalysisManager;
import com.ralbetec.jalnoren.baseservice.AppModuleManager;
import com.ralbetec.jalnoren.baseservice.BBPermissionRequestManager;
import com.ralbetec.jalnoren.baseservice.InitSdkCallbackHelper;
import com.ralbetec.jalnoren.baseservice.core.AppCallbackThreadManager;
import com.ralbetec.jalnoren.baseservice.manager.StartProcessManager;
import com.ralbetec.jalnoren.baseservice.utils.NotchScreenUtil;
import com.ralbetec.jalnoren.utils.HandlerUtil;
import com.superdo.magina.autolayout.AutoLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class SplashAct extends Activity {
    /**
     * Event id sent to AnalysisManager.recordEvent with EventParamsUtils params on every pass
     * through runLaunchChecks.
     */
    public static final String startupEventId = "16A67553E89D6A3A8E893958E6A581F2";

    /**
     * Design size is 1920x1080 in landscape and 1080x1920 in portrait, and height is the first
     * argument to AutoLayout.init, so landscape passes (1080, 1920, LANDSCAPE).
     */
    private void setDesignSize() {
        int screenWidth = ScreenUtils.isLandscape() ? 1920 : 1080;
        int screenHeight = ScreenUtils.isLandscape() ? 1080 : 1920;
        AutoLayout.ScreenOrientation orientation = ScreenUtils.isLandscape() ? AutoLayout.ScreenOrientation.LANDSCAPE : AutoLayout.ScreenOrientation.PORTRAIT;
        AutoLayout.init(screenHeight, screenWidth, orientation);
    }

    /**
     * The cutout height is updated only once the window is attached, later than onCreate, which
     * just switches notch support on.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotchScreenUtil.updateCutModeHeight(this);
    }

    /**
     * Notch support and design size are set before App.init, and the launch checks are posted
     * through HandlerUtil rather than run inline.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStateManager.INSTANCE.recordState("appState", "应用启动初始化SDK");
        NotchScreenUtil.openNotchSupport(this);
        setDesignSize();
        App.init(this);
        // App.init yielded no instance, so the process exits rather than continue with a null
        // App.get().
        if (App.get() == null) {
            System.exit(0);
        } else {
            HandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    SplashAct.this.runLaunchChecks();
                }
            });
        }
    }

    private void runLaunchChecks() {
        StartupUtils.onLaunchStart();
        // ThreadUtil is attached to this activity only while the plugin is disabled.
        if (!PluginStatus.isEnabled()) {
            ThreadUtil.attach(this);
        }
        AnalysisManager.recordEvent(startupEventId, EventParamsUtils.getParams());
        LaunchIntentManager.getInstance().handleIntent(getIntent());
        parseLaunchParams();
        // A process id is already set: the app was launched before in this process
        if (!DeviceUtils.isRelaunchAllowed() && App.get().processId != 0) {
            // This path returns before the pid is written, so the stored process id stays as it
            // was and the app relaunches instead of starting the SDK.
            StartupUtils.onDuplicateLaunch();
            App.get().relaunch();
            return;
        }
        // Written only after the duplicate check, so a later launch in this same process sees a
        // non-zero id.
        App.get().processId = android.os.Process.myPid();
        LogHelper.info("App.get().processId = " + App.get().processId);
        // App.init is called again for its return value: a non-null currentActivity makes this
        // splash finish without starting the SDK.
        if (App.init(this).currentActivity != null) {
            finish();
        } else {
            initSdkAndStart();
        }
    }

    /**
     * requestInThisCall only matters when denied permissions are left: true shows the dialog and
     * returns, false starts the SDK anyway, so a false call never prompts.
     */
    private void checkPermissions(boolean requestInThisCall) {
        if (StartupUtils.shouldSkipPermissionCheck()) {
            initSdkAndStart();
            return;
        }
        // A null or empty list counts as nothing to request.
        List<String> required = PermissionUtils.getRequiredPermissions(this);
        if (required == null || required.isEmpty()) {
            initSdkAndStart();
            return;
        }
        List<String> denied = PermissionUtils.getDeniedPermissions(this, required);
        if (denied == null || denied.isEmpty()) {
            initSdkAndStart();
            return;
        }
        // Only permissions the system would explain are kept, and walking backwards keeps
        // remove(i) from shifting entries not yet visited: for [A, B, C], removing index 2 and
        // then 1 leaves index 0 in place.
        if (StartupUtils.shouldFilterByRationale()) {
            for (int i = denied.size() - 1; i >= 0; i--) {
                boolean couldRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, denied.get(i));
                if (!couldRequest) {
                    denied.remove(i);
                }
            }
        }
        if (!denied.isEmpty()) {
            if (requestInThisCall) {
                PermissionManager.showPermissionDialog(this);
                return;
            } else {
                initSdkAndStart();
                return;
            }
        }
        // Reached when the rationale filter removed every denied permission.
        initSdkAndStart();
    }

    /**
     * initSDK runs inside safeInitSDK, and startAfterSdkInit follows at once if hasInitSDK is
     * already true, otherwise from the callback's afterSDKInit.
     */
    private void initSdkAndStart() {
        AppCallbackThreadManager.getInstance().safeInitSDK(new Runnable() {
            @Override
            public void run() {
                AppModuleManager.get().initSDK();
                if (AppModuleManager.get().hasInitSDK()) {
                    SplashAct.this.startAfterSdkInit();
                } else {
                    AppModuleManager.get().addInitSDKCallback(new AppModuleManager.InitSDKCallback() {
                        @Override
                        public void beforeSDKInit() {
                        }

                        @Override
                        public void afterSDKInit() {
                            SplashAct.this.startAfterSdkInit();
                        }

                        @Override
                        public void initSDKCallback(String result) {
                            // Here this is the anonymous callback, not the activity.
                            InitSdkCallbackHelper.initSDKCallback(this, result);
                        }

                        @Override
                        public void afterSDKInitCallback(String result) {
                            InitSdkCallbackHelper.afterSDKInitCallback(this, result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Waits until SdkInitHelper reports ready, then posts the hand-off, passing the launch
     * intent's extras, which may be null.
     */
    private void startAfterSdkInit() {
        AppStateManager.INSTANCE.recordState("appState", "SDK初始化完成");
        SdkInitHelper.whenReady(new SimpleCallback() {
            @Override
            public void onCallback() {
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        StartProcessManager.getInstance().startProcess(SplashAct.this, SplashAct.this.getIntent().getExtras());
                    }
                }, 1);
            }
        });
    }

    /**
     * Stores the URL-decoded LAUNCH_APP_PARAMS extra, so "a%3Db+c" is stored as "a=b c", and a
     * missing or empty extra writes "" to clear any value from an earlier launch. An extra that
     * does not decode, such as "50%", is stored as given.
     */
    public void parseLaunchParams() {
        String params;
        if (getIntent() != null && !TextUtils.isEmpty(params = getIntent().getStringExtra("LAUNCH_APP_PARAMS"))) {
            try {
                LogHelper.debug("SplashAct " + params);
                params = URLDecoder.decode(params, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            LogHelper.debug("SplashAct decode " + params);
            PreferenceUtils.putString("LAUNCH_APP_PARAMS", params);
            return;
        }
        PreferenceUtils.putString("LAUNCH_APP_PARAMS", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StartProcessManager.REQUEST_PRIVACY) {
            // Any privacy result other than RESULT_OK counts as refusal and exits the app.
            if (resultCode == RESULT_OK) {
                PrivacyManager.setAgreed(true);
                PreferenceUtils.put("privacy_agreement", Boolean.TRUE);
                // The agreement is saved to preferences before the permission stage begins.
                proceedAfterPrivacy();
            } else {
                PrivacyManager.setAgreed(false);
                App.get().exitApp();
            }
        } else if (requestCode == PermissionManager.REQUEST_PERMISSION) {
            if (resultCode == RESULT_OK) {
                // The second pass runs with false, so it can start the SDK but never shows the
                // dialog again.
                checkPermissions(false);
            } else {
                // A cancelled prompt doesn't block startup, since SDK init goes ahead regardless.
                StartupUtils.onPermissionRequestCanceled();
                initSdkAndStart();
            }
        }
    }

    /**
     * The permission stage is skipped when checks are off or nothing needs asking, and otherwise
     * shouldRequestNow decides whether denied permissions may bring up the dialog.
     */
    public void proceedAfterPrivacy() {
        if (StartupUtils.isPermissionCheckDisabled() || !PermissionUtils.hasPermissionsToRequest()) {
            initSdkAndStart();
        } else {
            checkPermissions(PermissionManager.shouldRequestNow());
        }
    }

    /**
     * Results go to BBPermissionRequestManager after the framework's own handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BBPermissionRequestManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
