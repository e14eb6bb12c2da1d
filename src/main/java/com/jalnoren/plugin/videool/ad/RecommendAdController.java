/*
 * Shows one recommended-app ad in the video player and handles clicks on it. The ad bean is parsed
 * lazily from BBAdSystemPao JSON and cached in adMedia, and the other methods read it through
 * getMediaBean or that field. display builds a RecommendLayout, hands it to the host through
 * RecommendLayoutListener, then reports exposure and records the show time. A click opens,
 * installs or fetches the app depending on its local state and the network. setLayoutListener must
 * be called before display, which otherwise returns without showing anything.
 */
package com.jalnoren.plugin.videool.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.OpenAppBean;
import com.jalnoren.listeners.VerifyListener;
import com.jalnoren.managers.AppAdManager;
import com.jalnoren.managers.DownloadAndInstallApkManager;
import com.jalnoren.managers.WeMediaFlowVerifyLogic;
import com.jalnoren.plugin.videool.R;
import com.jalnoren.plugin.videool.analytics.RecommendTrackUtil;
import com.jalnoren.plugin.videool.player.AgeTextUtil;
import com.jalnoren.plugin.videool.player.SoundPlayer;
import com.jalnoren.plugin.videool.widget.RecommendLayout;
import com.jalnoren.plugins.pao.AdManagerPao;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.plugins.pao.VerifyPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.AiolosUtil;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.BusinessMarketUtil;
import com.jalnoren.utils.MarketUtil;
import com.jalnoren.utils.NetUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class RecommendAdController {
    /**
     * Cached ad bean; it stays null until getMediaBean parses non-empty JSON, and once set it is
     * never reloaded for this controller.
     */
    private ADMediaBean adMedia;

    private RecommendLayout recommendLayout;
    private boolean exposed; // 是否曝光
    /**
     * Host that places the layout; display does nothing while this is null.
     */
    private RecommendLayoutListener layoutListener;

    /** 上报曝光 */
    private void reportExposure() {

        ADMediaBean adMedia = getMediaBean();
        if (exposed || adMedia == null) {
            return;
        }

        // The flag is set before any event is sent, so exposure is reported at most once per
        // controller even if display runs again.
        exposed = true;

        // 上报推送运营
        if (adMedia.getMediaType().equals("5")) {
            // For media type "5" only this single event with the push id is sent, and the app-key
            // events below are skipped.
            UmengAnalytics.get().sendEvent("2fc7a3dadef04b5b8cf1c0a304958401", "" + adMedia.getPushId());
            return;
        }

        // A non-push ad without an app key reports nothing, but exposed is already true, so a
        // later call will not retry.
        if (TextUtils.isEmpty(adMedia.getAppKey())) {
            return;
        }
        AppAdManager.get().sendAiolos4OidDataWithExposure("22", adMedia.getOid());

        // 友盟
        String eventId = BusinessMarketUtil.checkDownloadMarket() ?
                "04B459F0A44D566359C295D6066D540C" :
                "0E2A91551F986FF29AA914DDBCEFFA3D";
        UmengAnalytics.get().sendEventWithMap(eventId, getAgeDesc(), adMedia.getAdID());

        UmengAnalytics.get().sendEvent4Aiolos(
                "36CD6395-C926-1BC5-4B6F-29C70617AEFD",
                adMedia.getAppKey(), "");

        // 自然日序列事件-曝光
        AiolosUtil.Companion.sendSelfSequenceEvent("B66C07EFC_9D1B_DB9C_92BD_E163CC31C9F1", adMedia);
    }

    /** 启动推荐助手 **/
    private void launchRecommendApp() {
        // Does nothing when the app is not installed; versions above 353 are opened directly at
        // their home screen with extra type "4", older ones through the normal launch path.
        if (ApkUtil.isInstalled("com.ralbetec.jalnoren.recommendapp")) {
            if (ApkUtil.getApkVersionCode("com.ralbetec.jalnoren.recommendapp") > 353) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                Bundle bundle = new Bundle();
                bundle.putString("type", "4");
                intent.putExtras(bundle);
                intent.setComponent(new ComponentName("com.ralbetec.jalnoren.recommendapp", "com.ralbetec.jalnoren.recommendapp.home.ui.HomeActivity"));
                // Requires App's currentActivity to be set, because the intent is started from it.
                App.get().currentActivity.startActivity(intent);
            } else {
                ApkUtil.launchApp("com.ralbetec.jalnoren.recommendapp", false);
            }
        }
    }

    /** 记录最后显示时间 */
    private void recordShowTime() {
        // Show time is recorded only when the bean has a show count, an ident and an update time.
        if (isInfoIncomplete()) return;

        // Example: media type "1" with ident "abc" gives the key "1_22_abc".
        String showKey = adMedia.getMediaType() + "_22_" + adMedia.getIdent();
        // 推送不需要记录
        if (adMedia.getMediaType().equals("5")) return;

        BBAdSystemPao.writeShowTime(showKey, adMedia.getUpdateTime(),
                adMedia.getShowNum());
    }

    private String getAgeDesc() {
        if (adMedia == null) return "";
        // All-age media types get the fixed all-age label whatever mediaAge says; other types map
        // mediaAge through AgeTextUtil.
        if (AgeTextUtil.isAllAgeType(adMedia.getMediaType())) {
            return "通龄";
        }

        return AgeTextUtil.getAgeText(adMedia.getMediaAge());
    }

    private boolean isInfoIncomplete() {
        return adMedia == null
                || TextUtils.isEmpty(adMedia.getShowNum())
                || TextUtils.isEmpty(adMedia.getIdent())
                || TextUtils.isEmpty(adMedia.getUpdateTime());
    }

    /**
     * True only when the remote switch is on, a bean is available, and the app is installed,
     * already downloaded, or the network is active. The call also loads adMedia through
     * getMediaBean.
     */
    private boolean canShow() {
        if (!AdManagerPao.isMediaMvReOpen()) {
            return false;
        }

        ADMediaBean mediaBean = getMediaBean();
        if (mediaBean == null) {
            return false;
        }

        return ApkUtil.isInstalled(mediaBean.getAppKey())
                || NetUtil.isNetActive() || ApkUtil.isDownloaded(mediaBean.getAppKey());
    }

    public void pauseRecommend() {
        if (recommendLayout != null) {
            recommendLayout.stop();
        }
    }

    public void resumeRecommend() {
        if (recommendLayout != null) {
            recommendLayout.start();
        }
    }

    public ADMediaBean getMediaBean() {
        // Lazy load: if the JSON is empty the result stays null, and the next call tries again.
        if (adMedia == null) {
            String json = BBAdSystemPao.getADData("22");
            BBLogUtil.d("getADMediaBean :" + json);
            adMedia = !TextUtils.isEmpty(json) ? new Gson().fromJson(json, ADMediaBean.class) : null;
        }

        return adMedia;
    }

    public void showRecommend() {
        if (recommendLayout != null) {
            recommendLayout.start();
        }
    }

    public void display(Context context) {

        // 处理本地状态
        BBAdSystemPao.handleLocalData("22");
        // canShow has loaded adMedia through getMediaBean by this point, so adMedia can be read
        // below without a null check.
        if (layoutListener == null || !canShow()) {
            return;
        }

        String appKey = adMedia.getAppKey();
        String localImagePath = adMedia.getLocalImagePath();

        int resId = 0;
        // Tags "1" and "2" pick the new and hot badges; any other tag leaves resId at 0.
        if (TextUtils.equals("1", adMedia.getTag())) {
            resId = R.mipmap.iv_recommend_new_tag;
        } else if (TextUtils.equals("2", adMedia.getTag())) {
            resId = R.mipmap.iv_recommend_hot_tag;
        }

        // Each call creates a new layout and replaces the reference, so the pause, resume and show
        // calls act only on the latest layout.
        recommendLayout = new RecommendLayout(context);
        layoutListener.addLayout(recommendLayout);
        recommendLayout.setImage(localImagePath);
        recommendLayout.setTagResource(resId);
        recommendLayout.start();
        recommendLayout.setRecommendClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRecommendClick();
            }
        });
        RecommendTrackUtil.trackShow(appKey);

        // Exposure and show time are recorded only after the layout is attached and started.
        reportExposure();
        recordShowTime();
    }

    /**
     * Chooses the action by local state in this order: an installed app is opened, a downloaded
     * package is installed, and otherwise the app is fetched according to the network.
     */
    public void onRecommendClick() {

        ADMediaBean adMedia = getMediaBean();
        if (adMedia == null) {
            return;
        }
        final String appKey = adMedia.getAppKey();
        boolean isInstalled = ApkUtil.isInstalled(appKey);
        if (isInstalled) {

            // The recommend assistant app goes through launchRecommendApp; any other installed app
            // is launched by package name.
            if (AgeTextUtil.isRecommendApp(appKey)) {

                launchRecommendApp();
            } else {
                ApkUtil.launchApp(appKey, false);
            }

            trackClick("打开");
            return;

        }

        boolean downloaded = ApkUtil.isDownloaded(appKey);
        if (downloaded) {
            DownloadAndInstallApkManager.get().installPublicApk(buildOpenAppBean(adMedia));
            trackClick("安装");
            return;

        }

        // The click is tracked before the network check, so it is recorded even when there is no
        // network and only the warning sound plays.
        if (BusinessMarketUtil.checkDownloadMarket()) {
            trackClick("跳转渠道");
        } else {
            trackClick("下载");
        }
        // On Wi-Fi the app is opened at once. On mobile data, download-market builds skip
        // verification, as do runs with the verification switch off; otherwise the verify dialog
        // must succeed first.
        if (NetUtil.isWiFiActive()) {
            MarketUtil.openRecommendApp(buildOpenAppBean(adMedia));
        } else if (NetUtil.isUseTraffic()) {
            //下载渠道不需要验证，直接跳转
            if (BusinessMarketUtil.checkDownloadMarket()) {
                MarketUtil.openRecommendApp(buildOpenAppBean(adMedia));
                return;
            }

            //流量验证
            if (!WeMediaFlowVerifyLogic.INSTANCE.isShowFlowVerify()) {
                //开关关闭，则直接跳过验证
                MarketUtil.openRecommendApp(buildOpenAppBean(getMediaBean()));
                return;
            }

            // On failure nothing happens and the app is not opened. On success the verification
            // logic is told it passed before the app is opened.
            VerifyPao.showVerify(4, 8412, "在线视频",
                    2, new VerifyListener() {
                        @Override
                        public void verifyFailure(boolean b) {

                        }

                        @Override
                        public void verifySuccessful() {
                            //验证通过
                            WeMediaFlowVerifyLogic.INSTANCE.flowVerifySucceed();

                            MarketUtil.openRecommendApp(buildOpenAppBean(getMediaBean()));

                        }
                    });
        } else {
            // Reached when neither Wi-Fi nor mobile data is in use.
            SoundPlayer.getInstance().playNoWifiWarning(App.get().currentActivity);
        }
    }

    /**
     * 跳转时的应用
     *
     * @param adMedia 推荐助手跳转时应用内容
     */
    private OpenAppBean buildOpenAppBean(ADMediaBean adMedia) {
        // Returns null for a null bean.
        if (adMedia == null) return null;
        OpenAppBean openAppBean = new OpenAppBean(
                adMedia.getAppLink(),
                adMedia.getAppKey(),
                adMedia.getAppName());

        openAppBean.type = "22";

        openAppBean.describe = getAgeDesc();

        openAppBean.adId = adMedia.getAdID();

        // Push media (type "5") also carry the push id and use the push analysis list; all other
        // media use the regular list.
        if (adMedia.getMediaType().equals("5")) {
            openAppBean.pushId = adMedia.getPushId();
            openAppBean.analysisBeanList = RecommendTrackUtil.getPushAnalysisList(openAppBean);
        } else {
            openAppBean.analysisBeanList = RecommendTrackUtil.getAnalysisList(openAppBean);
        }

        return openAppBean;
    }

    /**
     * Records a click with the result label that onRecommendClick chose (open, install, channel
     * jump or download); does nothing without a bean.
     */
    private void trackClick(String result) {
        ADMediaBean mediaBean = getMediaBean();
        if (mediaBean == null) {
            return;
        }
        // Push media send only the push click event and a ZMT007 track whose map holds the result
        // under the app key and the push id under "tcs".
        if (mediaBean.getMediaType().equals("5")) {
            UmengAnalytics.get().sendEvent("9aa286b3c8174e299db3c6a739effe7b", "" + mediaBean.getPushId());
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put(mediaBean.getAppKey(), result);
            hashMap.put("tcs", "自定义推荐_" + mediaBean.getPushId());

            AiolosAnalytics.get().startTrack("ZMT007", hashMap);
        } else {
            // Other media send the oid click report and several events carrying the app key, age
            // label, ad id or result label.
            AppAdManager.get().sendAiolos4OidDataWithClick("22", mediaBean.getOid());

            String eventId = BusinessMarketUtil.checkDownloadMarket() ?
                    "ECD38E13179642D44064B4D7AA3599F1" :
                    "62BFCD52DD50D85FAA3E03F3788B55B3";
            UmengAnalytics.get().sendEventWithMap(eventId, getAgeDesc(), mediaBean.getAdID());

            UmengAnalytics.get().sendEvent4Aiolos("12559D1C-2BCB-2A6E-ADFA-62617AEFFCDD",
                    mediaBean.getAppKey(), "");

            UmengAnalytics.get().startTrack("ZMT007", mediaBean.getAppKey(), result, "");

            UmengAnalytics.get().sendEvent4Aiolos("591CCDEC-D57E-E2B7-6DF4-21D282C874B7",
                    result, "");

            // 自然日序列事件-点击
            AiolosUtil.Companion.sendSelfSequenceEvent("Y0FE13F77_AA81_C87A_B904_44CD6BC5F8F6", adMedia);
        }
    }

    public void setLayoutListener(RecommendLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * Receives each layout that display creates, so the host can place it.
     */
    public interface RecommendLayoutListener {
        void addLayout(RecommendLayout recommendLayout);
    }
}
