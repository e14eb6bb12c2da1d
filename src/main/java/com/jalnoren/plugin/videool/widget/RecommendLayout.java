/*
 * Shows a recommended-app image that pulses every 10 s. initView shifts the container's left
 * margin by the notch size, and setImage loads the icon and reveals the container. start runs
 * ScaleTimer, a Handler that replays one scale animation on the icon every 10 s until stop or
 * release removes its posts.
 */
package com.jalnoren.plugin.videool.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnoren.plugin.videool.R;
import com.ralbetec.jalnoren.baseservice.utils.NotchScreenUtil;
import com.ralbetec.jalnoren.core.image.ImageLoaderManager;

/**
 * Describe:APP推荐布局
 */
public class RecommendLayout extends RelativeLayout {

    private ImageView ivApp;
    private ImageView ivBg;
    private ImageView ivAppTag;

    private ScaleTimer scaleTimer;

    private RelativeLayout relRecommend;


    public RecommendLayout(Context context) {
        super(context);
        initView();
    }

    public RecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecommendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_recommend, this, true);
        relRecommend = findViewById(R.id.rel_video_recommend);
        ivBg = findViewById(R.id.iv_recommend_bg);
        ivApp = findViewById(R.id.iv_video_recommend_app);
        ivAppTag = findViewById(R.id.iv_video_recommend_app_tag);

        LayoutParams layoutParams = (LayoutParams) relRecommend.getLayoutParams();

        //左边的值加上刘海屏的宽度
        int leftMargin = layoutParams.leftMargin + NotchScreenUtil.getNotchSize(getContext());

        // The sum is capped at 0. A margin of 20 with a notch of 80 gives 100, which becomes 0,
        // while a margin of -150 with a notch of 80 gives -70, which is kept.
        int newLeftMargin = Math.min(leftMargin, 0);

        //设置新的布局参数
        layoutParams.setMargins(newLeftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        relRecommend.setLayoutParams(layoutParams);
    }

    public void setImage(String path) {
        // The path is turned into a file URI for the image loader, and the container is made
        // visible right after the load request.
        ImageLoaderManager.getInstance().loadImage(ivApp, "file://" + path);
        relRecommend.setVisibility(VISIBLE);
    }

    public void setTagResource(int resId) {
        // A resId of 0 is ignored, so the tag keeps whatever image it showed before.
        if (resId != 0) {
            ivAppTag.setImageResource(resId);
        }
    }

    /**
     * 启动缩放闪烁动画循环
     */
    public void start() {
        if (scaleTimer == null) {
            scaleTimer = new ScaleTimer();
        }
        scaleTimer.start();
    }

    public void release() {
        // Unlike stop, release also drops the timer, so the next start builds a new one with a new
        // animation.
        stop();
        scaleTimer = null;
    }

    public void stop() {
        if (scaleTimer != null) {
            scaleTimer.stop();
        }
    }

    public void setRecommendClick(View.OnClickListener listener) {
        if (ivApp != null) {
            ivApp.setOnClickListener(listener);
        }
    }


    private class ScaleTimer extends Handler implements Runnable {

        ScaleAnimation scaleAnimation;


        public void start() {
            stop();

            if (scaleAnimation == null) {
                // Scales to 105% around the bottom-centre point. At 100 ms with a repeat count of
                // 2 it plays three times, about 300 ms per pulse, and it is built once and reused
                // on every run.
                scaleAnimation = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
                scaleAnimation.setDuration(100);
                scaleAnimation.setRepeatCount(2);
            }

            this.post(this);
        }

        public void stop() {
            this.removeCallbacksAndMessages(null);
        }


        @Override
        public void run() {
            // The first run is posted at once, so the first pulse is immediate and later pulses
            // follow every 10 s.
            this.postDelayed(this, 10000);
            if (ivApp != null) {
                ivApp.startAnimation(scaleAnimation);
            }
        }
    }
}
