/*
 * Runs the pre-paster ad before a video. show builds a new AdPrepareLayout on each call, hands it
 * and the audio path to the listener, and counts down the material's duration. When the countdown
 * ends, the layout hides and, if it is still the current one, the listener is told it finished.
 * With no config or material, onFinished(null) is called at once. The listener is used without a
 * null check, so setListener must come before show. Pause and resume are passed on to the running
 * layout.
 */
package com.jalnoren.plugin.videool.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jalnoren.bean.LocalADBean;
import com.jalnoren.bean.MaterialBean;
import com.jalnoren.plugin.videool.player.SoundPlayer;
import com.jalnoren.plugin.videool.widget.AdPrepareLayout;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.AiolosUtil;
import com.jalnoren.utils.BusinessAdUtil;

/**
 * Description：前贴片广告模块
 */
public class PrepareAdController {
    private PrepareListener listener;
    /**
     * The running layout, kept from show until its countdown ends. isShowing relies on it being
     * cleared then.
     */
    private AdPrepareLayout prepareLayout;

    public void onPause() {
        if (prepareLayout != null) {
            // Holds the layout's countdown while the host is paused.
            prepareLayout.setPause(true);
        }
    }

    public void onResume() {
        if (prepareLayout != null) {
            prepareLayout.setPause(false);
        }
    }

    public void show(Context context) {
        LocalADBean adBean = AdController.getInstance().getAdBean();
        MaterialBean material = AdController.getInstance().getPrepareMaterial();
        // The caller still receives onFinished, with null, so it can go on without an ad.
        if (adBean == null || material == null) {
            listener.onFinished(null);
            return;
        }
        // The local final copy lets the countdown callback tell its own layout apart from one
        // created by a later show.
        final AdPrepareLayout layout = prepareLayout = new AdPrepareLayout(context);
        // This class never attaches the layout to a view itself; it hands the new layout to the
        // listener.
        listener.onPlayAudio(prepareLayout, material.getAudio());
        prepareLayout.setImage(material.getImage());
        prepareLayout.setTipVisible(TextUtils.equals("1", adBean.getShowMark()));
        prepareLayout.start(material.getDuration(), new AdPrepareLayout.CountdownListener() {
            @Override
            public void onFinish() {
                layout.setVisibility(View.GONE);
                // A layout that a later show replaced only hides; the current one reports.
                if (prepareLayout != layout) {
                    return;
                }
                // Cleared before the callback, so isShowing is already false inside onFinished.
                prepareLayout = null;
                listener.onFinished(layout);
            }
        });

        prepareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current config and material when clicked.
                AdController.getInstance().onMaterialClick(
                        AdController.getInstance().getAdBean(),
                        AdController.getInstance().getPrepareMaterial()
                );
            }
        });
        // Audio is started here as well as being passed to onPlayAudio above.
        SoundPlayer.getInstance().playUrl(material.getAudio());
        sendExposureEvent(adBean, material);
    }

    private void sendExposureEvent(LocalADBean adBean, MaterialBean material) {
        UmengAnalytics.get().sendEventWithMap("2B006E82F3870BC5274AAB6B2136397A", BusinessAdUtil.getOpenTypeString(material.getOpenType()), adBean.getAdId(), true);
        AiolosUtil.Companion.sendADActiveExposureEvent("ZK003", adBean.getAdType(), material.getOpenType(), material.isSelfProduct(), adBean.getAdId(), material.getAppKey());
    }

    public boolean isShowing() {
        return prepareLayout != null;
    }

    public void setListener(PrepareListener listener) {
        this.listener = listener;
    }

    public void onDestroy() {

    }

    public interface PrepareListener {
        void onPlayAudio(AdPrepareLayout adPrepare, String src);

        void onFinished(AdPrepareLayout adPrepare);

    }
}
