/*
 * Shows the pause ad over a parent view, using AdController's current pause material. The first
 * show builds an AdPauseLayout, wires its click and close buttons, and adds it to the parent;
 * later shows only make it visible again. Every show plays the material's audio and sends an
 * exposure event. Clicks are handed to AdController.onMaterialClick. Close hides the layout, stops
 * the sound and then notifies the close listener.
 */
package com.jalnoren.plugin.videool.ad;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.bean.LocalADBean;
import com.jalnoren.bean.MaterialBean;
import com.jalnoren.plugin.videool.player.SoundPlayer;
import com.jalnoren.plugin.videool.widget.AdPauseLayout;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.AiolosUtil;
import com.jalnoren.utils.BusinessAdUtil;

/**
 * Description：暂停广告模块
 */
public class PauseAdController {
    /**
     * Built on the first show and reused. Its image and tip are set only then, so after a refresh
     * the audio and clicks follow the new material while the image stays the first one.
     */
    private AdPauseLayout pauseLayout;
    private MaterialBean material;
    private OnCloseListener closeListener;

    /**
     * Uses the material that show stored, together with AdController's config at the time of the
     * call.
     */
    private void sendExposureEvent() {
        LocalADBean adBean = AdController.getInstance().getAdBean();
        String openTypeString = BusinessAdUtil.getOpenTypeString(material.getOpenType());
        UmengAnalytics.get().sendEventWithMap("29F072D3BBF34E22735A72BED105B069", openTypeString, adBean.getAdId(), true);
        AiolosUtil.Companion.sendADActiveExposureEvent("ZK008", adBean.getAdType(), material.getOpenType(), material.isSelfProduct(), adBean.getAdId(), material.getAppKey());
    }

    public boolean isShowing() {
        // True only when the layout exists and is visible, so it is false after hide.
        return pauseLayout != null && pauseLayout.getVisibility() == View.VISIBLE;
    }

    public void show(ViewGroup parent) {
        LocalADBean adBean = AdController.getInstance().getAdBean();
        material = AdController.getInstance().getPauseMaterial();
        // Without a pause material nothing changes, including the visibility of an existing
        // layout.
        if (material == null) {
            return;
        }
        if (pauseLayout == null) {
            pauseLayout = new AdPauseLayout(parent.getContext());
            pauseLayout.setAdTipVisible(TextUtils.equals("1", adBean.getShowMark()));
            pauseLayout.setImage(material.getImage());
            pauseLayout.setPauImgListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the current config and material when clicked rather than the ones
                    // captured at creation.
                    AdController.getInstance().onMaterialClick(AdController.getInstance().getAdBean(), AdController.getInstance().getPauseMaterial());
                }
            });
            pauseLayout.setPauCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout is hidden and the sound stopped before the listener is called.
                    hide();
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            });
            parent.addView(pauseLayout);
        }
        // Calling show while already visible replays the audio and logs another exposure.
        pauseLayout.setVisibility(View.VISIBLE);
        SoundPlayer.getInstance().playUrl(material.getAudio());
        sendExposureEvent();
    }

    public void hide() {
        if (pauseLayout != null) {
            pauseLayout.setVisibility(View.GONE);
            // Sound is stopped only when a layout exists.
            SoundPlayer.getInstance().stop();
        }
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    public interface OnCloseListener {
        void onClose();
    }
}
