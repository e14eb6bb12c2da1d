/*
 * Shows a third-party pre-roll ad view inside an AdThirdLayout and reports when it is done. For
 * paid accounts, or when no ad view is ready, show reports a null layout at once. Otherwise it
 * hands a new layout to the listener, adds the ad view and starts a countdown whose finish reports
 * that layout. The listener must be set before show, and isFirst is true only for the first report
 * from this controller.
 */
package com.jalnoren.plugin.videool.ad;

import android.content.Context;
import android.view.View;

import com.jalnoren.plugin.videool.widget.AdThirdLayout;
import com.jalnoren.plugins.pao.AccountPao;
import com.jalnoren.plugins.pao.AdManagerPao;

public class ThirdAdController {

    private ThirdAdListener callback;
    private boolean firstShow = true;
    private AdThirdLayout thirdLayout;

    public void pause() {
        if (thirdLayout != null) {
            thirdLayout.setPause(true);
        }
    }

    public void resume() {
        if (thirdLayout != null) {
            thirdLayout.setPause(false);
        }
    }

    public void show(Context context) {

        if (AccountPao.isPaid()) {
            notifyResult(null);
            return;
        }

        if (!AdManagerPao.isVideoPatchPreReady()) {
            notifyResult(null);
            return;
        }

        View videoPatchPreView = AdManagerPao.getVideoPatchPreView();
        if (videoPatchPreView == null) {
            notifyResult(null);
            return;
        }

        final AdThirdLayout layout = thirdLayout = new AdThirdLayout(context);
        // The listener receives the layout before the ad view is added and before the countdown
        // starts.
        callback.onLayoutReady(thirdLayout);
        thirdLayout.addAdView(videoPatchPreView);
        thirdLayout.start(new AdThirdLayout.CountdownListener() {
            @Override
            public void onFinish() {
                // A layout that a later show replaced reports nothing; the current one does.
                if (thirdLayout != layout) {
                    return;
                }
                // Cleared before notifying, so isShowing is already false inside onLayoutResult.
                thirdLayout = null;
                notifyResult(layout);
            }
        });
    }

    public boolean isShowing() {
        return thirdLayout != null;
    }

    public void setCallback(ThirdAdListener callback) {
        this.callback = callback;
    }

    private void notifyResult(AdThirdLayout thirdLayout) {
        callback.onLayoutResult(thirdLayout, firstShow);
        // Cleared after the callback, so the first report carries true whether it has a layout or
        // null.
        firstShow = false;
    }

    public void release() {

    }

    public interface ThirdAdListener {
        /**
         * 视图可用
         */
        void onLayoutReady(AdThirdLayout adThirdView);

        /**
         * 展示完成
         */
        void onLayoutResult(AdThirdLayout view, boolean isFirst);
    }
}
