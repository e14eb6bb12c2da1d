/*
 * Loads the video module's ad configuration and sorts its materials into three slots: background
 * (position "3"), pre-paster (position "1") and pause (position "2"). refresh() fetches the config
 * as JSON, parses it with Gson, and attaches the image and audio files it finds under the config's
 * folder to each material. The pre-paster and pause controllers read these slots through the
 * getters and send clicks to onMaterialClick. onMaterialClick logs analytics, then opens a market
 * app for open type "1" or runs an action for any other type. Either path may first ask for parent
 * verification; H5 verification is remembered per slot until the next refresh.
 */
package com.jalnoren.plugin.videool.ad;

import android.text.TextUtils;

import com.jalnoren.bean.LocalADBean;
import com.jalnoren.bean.MaterialBean;
import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.listeners.VerifyListener;
import com.jalnoren.managers.AppAdManager;
import com.jalnoren.plugin.videool.R;
import com.jalnoren.plugin.videool.analysis.RecommendTrackUtil;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.plugins.pao.VerifyPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.AiolosUtil;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BusinessAdUtil;
import com.jalnoren.utils.MarketUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UIUtil;
import com.google.gson.Gson;

import java.io.File;

/**
 * Description：视频广告配置管理器
 */
public class AdController {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static AdController instance;

    /**
     * Private so the only instance comes from getInstance.
     */
    private AdController() {

    }

    /**
     * Last parsed config; refresh replaces it only when it receives non-empty data, so when
     * offline or when the data is empty it keeps the previous config.
     */
    private LocalADBean adBean;
    /**
     * 多视频模块广告位的特殊配置
     */
    private MaterialBean bgMaterial;
    /**
     * Position "1" material with its image and audio paths taken from the pre_paster folder; null
     * when the current config has none.
     */
    private MaterialBean prepareMaterial;
    /**
     * Position "2" material with its image and audio paths taken from the pause_paster folder;
     * null when the current config has none.
     */
    private MaterialBean pauseMaterial;
    /**
     * 前贴片广告点击是否已通过家长验证
     */
    private boolean preVerified = false;
    /**
     * 暂停广告点击是否已通过家长验证
     */
    private boolean pauseVerified = false;

    /**
     * 发送点击事件
     *
     * @param adBean
     * @param materialBean
     */
    private void sendClickEvent(LocalADBean adBean, MaterialBean materialBean) {
        // Picks the analytics key by slot: position "1" gets the pre-paster event, and every other
        // position, including "3" or a null position, gets the pause event.
        String key = "";
        if ("1".equals(materialBean.getPosition())) {
            sendPrepareClickEvent(adBean, materialBean);
            key = "41F195089873EC93FE97207651E1AAB7";
        } else {
            sendPauseClickEvent(adBean, materialBean);
            key = "F95890A48C5C05DFE818EF56398C5E96";
        }
        // Open type "0" skips only the Umeng event; the Aiolos click event above has already been
        // sent either way.
        if (!"0".equals(materialBean.getOpenType())) {
            UmengAnalytics.get().sendEventWithMap(key, BusinessAdUtil.getOpenTypeString(materialBean.getOpenType()), adBean.getAdId(), true);
        }
    }

    /**
     * app类型点击处理
     *
     * @param adBean
     * @param material
     */
    private void handleAppClick(final LocalADBean adBean, final MaterialBean material) {
        // 没网不能进入
        if (!NetUtil.isNetActive()
                && !ApkUtil.isInstalled(material.getAppKey())
                && !ApkUtil.isDownloaded(material.getAppKey())) {
            // The toast appears only when all three checks fail; an installed or already
            // downloaded app still opens while offline.
            ToastUtil.showToastShort(UIUtil.getString(R.string.network_not_available));
            return;
        }

        if (!BusinessAdUtil.isHaveToParentVerify(material.getIsParentVerify())) {
            // 不需要家长验证
            openMarketApp(adBean, material);
            return;
        }

        // App clicks ask for verification every time. preVerified and pauseVerified are neither
        // read nor set on this path.
        if (TextUtils.equals("1", material.getPosition())) {
            // 暂停前点击
            VerifyPao.showVerify(1, 8116, "16", new VerifyListener() {
                // Both positions run the same verification call, and only a successful result
                // opens the app.
                @Override
                public void verifySuccessful() {
                    openMarketApp(adBean, material);
                }

                // A failed check ends the click with nothing opened and no retry.
                @Override
                public void verifyFailure(boolean b) {

                }
            });
        } else if (TextUtils.equals("2", material.getPosition())) {
            VerifyPao.showVerify(1, 8116, "16", new VerifyListener() {
                @Override
                public void verifySuccessful() {
                    openMarketApp(adBean, material);
                }

                @Override
                public void verifyFailure(boolean b) {

                }
            });
        } else {
            // Positions other than "1" and "2", such as the background "3", open without
            // verification.
            openMarketApp(adBean, material);
        }
    }

    /**
     * 暂停前点击事件
     *
     * @param adBean
     * @param material
     */
    private void sendPrepareClickEvent(LocalADBean adBean, MaterialBean material) {
        // Same call as sendPauseClickEvent, but with the pre-paster tag, so the two slots are
        // counted separately.
        AiolosUtil.Companion.sendADActiveClickEvent(
                "ZK003",
                adBean.getAdType(),
                material.getOpenType(),
                material.isSelfProduct(),
                material.getAppKey()
        );
    }

    /**
     * 暂停后点击事件
     *
     * @param adBean
     * @param material
     */
    private void sendPauseClickEvent(LocalADBean adBean, MaterialBean material) {
        AiolosUtil.Companion.sendADActiveClickEvent(
                "ZK008",
                adBean.getAdType(),
                material.getOpenType(),
                material.isSelfProduct(),
                material.getAppKey()
        );
    }

    /**
     * Until this has filled the slots, the material getters return null and the ad controllers
     * show nothing.
     */
    public void refresh() {
        // The flags are cleared before the network check, so even an offline refresh makes the
        // next H5 click ask for verification again.
        preVerified = false;
        pauseVerified = false;
        // When offline, the previous config and all three slots stay as they were.
        if (!NetUtil.isNetActive()) {
            return;
        }
        // "16" is the same slot identifier this class passes to verification and to AppAdManager.
        String adData = BBAdSystemPao.getADData("16");
        // Empty data clears the slots but keeps the old adBean, so getAdBean can return the
        // previous config while every material getter returns null.
        if (TextUtils.isEmpty(adData)) {
            bgMaterial = null;
            prepareMaterial = null;
            pauseMaterial = null;
            return;
        }
        // Gson throws a JsonSyntaxException out of refresh when the data is malformed, and the
        // fields are left unchanged.
        adBean = new Gson().fromJson(adData, LocalADBean.class);
        // A new config replaces all three slots, so a position it does not fill stays empty.
        bgMaterial = null;
        prepareMaterial = null;
        pauseMaterial = null;

        if (!TextUtils.equals("ad", adBean.getAdType())) {
            // A config whose type is not "ad" replaces adBean and fills no slot.
            return;
        }

        // Materials without a file name are skipped. A later material with the same position
        // replaces an earlier one.
        for (MaterialBean materialBean : adBean.getMvMaterialList()) {
            if (TextUtils.isEmpty(materialBean.getFileName())) {
                continue;
            }

            if ("3".equals(materialBean.getPosition())) {
                // Example: a folder path of "/x" reads "/x/bg_paster". The background slot uses
                // only the image.
                String[] files = getMaterialFiles(adBean.getFolderPath() + "/bg_paster");
                bgMaterial = materialBean;
                bgMaterial.setImage(files[0]);
            } else if ("1".equals(materialBean.getPosition())) {
                String[] files = getMaterialFiles(adBean.getFolderPath() + "/pre_paster");
                prepareMaterial = materialBean;
                prepareMaterial.setImage(files[0]);
                // files[1] is the audio path, which is empty when the folder holds no mp3 file.
                prepareMaterial.setAudio(files[1]);
            } else if ("2".equals(materialBean.getPosition())) {
                String[] files = getMaterialFiles(adBean.getFolderPath() + "/pause_paster");
                pauseMaterial = materialBean;
                pauseMaterial.setImage(files[0]);
                pauseMaterial.setAudio(files[1]);
            }
        }
    }

    /**
     * h5类型点击处理
     *
     * @param material
     */
    private void handleH5Click(final MaterialBean material) {
        // 没网不能进入
        if (!NetUtil.isNetActive()) {
            // Unlike app clicks, every offline H5 click stops here.
            ToastUtil.showToastShort(UIUtil.getString(R.string.bb_network_error));
            return;
        }

        if (!BusinessAdUtil.isHaveToParentVerify(material.getIsParentVerify())) {
            // 不需要家长验证
            doAction(material);
            return;
        }

        // Verification is asked for only until the slot's flag is set. Example: the first position
        // "1" click verifies, and the second falls through to the final else and goes straight to
        // doAction.
        if (TextUtils.equals("1", material.getPosition()) && !preVerified) {
            // 暂停前点击
            VerifyPao.showVerify(1, 8116, "16", new VerifyListener() {
                @Override
                public void verifySuccessful() {
                    // The flag is set before the action runs, so later clicks on this slot skip
                    // verification until refresh clears it.
                    preVerified = true;
                    doAction(material);
                }

                @Override
                public void verifyFailure(boolean b) {

                }
            });
        } else if (TextUtils.equals("2", material.getPosition()) && !pauseVerified) {
            VerifyPao.showVerify(1, 8116, "16", new VerifyListener() {
                @Override
                public void verifySuccessful() {
                    pauseVerified = true;
                    doAction(material);
                }

                @Override
                public void verifyFailure(boolean b) {

                }
            });
        } else {
            // Reached by already verified slots and by positions other than "1" and "2".
            doAction(material);
        }
    }

    // 点击
    public void onMaterialClick(LocalADBean localADBean, MaterialBean materialBean) {
        // 点击事件
        sendClickEvent(localADBean, materialBean);

        // The click event above is sent before this check, so clicks on no-action materials are
        // still counted.
        if (BusinessAdUtil.isNoAction(materialBean.getOpenType())) {
            return;
        }
        // Only open type "1" takes the market app path; every other type goes through H5 handling.
        if ("1".equals(materialBean.getOpenType())) {
            handleAppClick(localADBean, materialBean);
        } else {
            handleH5Click(materialBean);
        }
    }

    public LocalADBean getAdBean() {
        return adBean;
    }

    public MaterialBean getPauseMaterial() {
        return pauseMaterial;
    }

    public MaterialBean getPrepareMaterial() {
        return prepareMaterial;
    }

    /**
     * Forwards the material's fields, turning the "1" flags for landscape and share entrance into
     * booleans; a null material does nothing.
     */
    private void doAction(MaterialBean material) {
        if (material == null) {
            return;
        }
        AppAdManager.get().doActionWithParentVerified(
                "16",
                material.getOpenType(),
                material.getOpenUrl(),
                material.getAdId(),
                material.getIsSystemBrowser(),
                material.getPosition(),
                TextUtils.equals("1", material.getWebIsLandscape()),
                TextUtils.equals("1", material.getWebIsShareEntrance())
        );
    }

    /**
     * Returns {imagePath, audioPath} for one slot folder. Example: a folder holding a.png and
     * b.mp3 gives {".../a.png", ".../b.mp3"}.
     */
    private String[] getMaterialFiles(String materialPath) {
        String[] result = {"", ""};
        File file = new File(materialPath);
        // A missing path, or a path that is a plain file, leaves both entries empty.
        if (!file.exists() || !file.isDirectory()) {
            return result;
        }

        File[] files = file.listFiles();
        if (files.length > 0) {
            for (File f : files) {
                String absolutePath = f.getAbsolutePath();
                // The name keeps its leading "/", because the substring starts at the last slash.
                String lastName = absolutePath.substring(absolutePath.lastIndexOf("/"));
                // Matching is a substring test on the name, not an extension test. When several
                // files match, the last one listed wins, and one name can fill both slots.
                if (lastName.contains("png") || lastName.contains("jpg")) {
                    result[0] = absolutePath;
                }
                if (lastName.contains("mp3")) {
                    result[1] = absolutePath;
                }
            }
        }

        return result;
    }

    /**
     * Each call that returns an image also sends an exposure event, so every call counts as one
     * display. Returns null when there is no background material or its image is empty.
     */
    public String getBackgroundImage() {
        if (bgMaterial != null && !TextUtils.isEmpty(bgMaterial.getImage())) {
            UmengAnalytics.get().sendEvent("14205C8589CCCAEC167C9EC56D6C3524", adBean.getAdId(), true);
            return bgMaterial.getImage();
        }
        return null;
    }

    /**
     * The null check is repeated inside the lock so that two threads racing on the first call do
     * not both build an instance.
     */
    public static AdController getInstance() {
        if (instance == null) {
            synchronized (AdController.class) {
                if (instance == null) {
                    instance = new AdController();
                }
            }
        }

        return instance;
    }

    /**
     * Position "1" and "2" clicks carry their own analysis list and key; any other position leaves
     * both unset.
     */
    private void openMarketApp(LocalADBean adBean, MaterialBean material) {
        OpenAppBean openApp = new OpenAppBean(material.getOpenUrl(), material.getAppKey(), material.getAppName());
        openApp.type = "16";
        openApp.adType = "ad";
        openApp.adId = adBean.getAdId();
        // Direct download is on only when the flag is exactly "1".
        openApp.isDirectDownload = TextUtils.equals("1", material.getIsDirectDownload());

        if (TextUtils.equals("1", material.getPosition())) {
            openApp.analysisBeanList = RecommendTrackUtil.getPrepareAnalysisList(openApp);
            openApp.adOpenMarketAnalysisKey = "7ccf2c83da4f4976a6c9325a119961e5";
        } else if (TextUtils.equals("2", material.getPosition())) {
            openApp.analysisBeanList = RecommendTrackUtil.getPauseAnalysisList(openApp);
            openApp.adOpenMarketAnalysisKey = "27de4c6a93984d359a16e9a4899a99aa";
        }

        MarketUtil.openRecommendApp(openApp);
    }

    public MaterialBean getBgMaterial() {
        return bgMaterial;
    }
}
