/*
 * Hosts an ad view built elsewhere and runs a fixed 4 s countdown over it, calling a listener when
 * the count ends. start resets remainingSeconds and launches CountdownTimer, a Handler that
 * reposts itself every second and passes each value to updateText. finish notifies the listener
 * and cancels the timer. setPause stops the count while the ticks keep firing.
 */
package com.jalnoren.plugin.videool.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.plugin.videool.R;

/**
 * Describe:自定义广告布局
 */
public class AdThirdLayout extends RelativeLayout {

    private final int intervalMs = 1000;//时钟间隔 1s
    private final int defaultSeconds = 4;//默认倒计时时长 4s

    private RelativeLayout layPreAd;
    private TextView tvCountdown;

    private CountdownTimer countdownTimer;//倒计时器
    private CountdownListener listener;//倒计时结束监听
    private int remainingSeconds;//剩余秒数
    private boolean paused;//暂停标记

    public AdThirdLayout(Context context) {
        super(context);
        initView();
    }

    public AdThirdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdThirdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_third_ad, this, true);
        layPreAd = findViewById(R.id.lay_pre_ad);
        tvCountdown = findViewById(R.id.tv_ad_pre_time);
    }

    public void addAdView(View adView) {
        // A view with no layout params of its own gets the container's default ones. Each call
        // adds one more child, so calling this twice adds two ads.
        layPreAd.addView(adView);
    }

    /**
     * 开始倒计时
     *
     * @param listener 倒计时结束监听
     */
    public void start(CountdownListener listener) {
        this.listener = listener;
        // The listener fires on the fifth tick, about 4 s after start, with the text at 0s.
        remainingSeconds = defaultSeconds;
        // A timer from an earlier start is stopped, so only one countdown runs.
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        countdownTimer = new CountdownTimer();
        countdownTimer.start();
    }

    /**
     * 倒计时结束
     */
    public void finish() {
        if (listener != null) {
            listener.onFinish();
        }
        // Valid only while a countdown runs, because countdownTimer is used directly. stop also
        // drops the repost made at the start of run.
        countdownTimer.stop();
        countdownTimer = null;
    }

    /**
     * 更新倒计时数字变化
     */
    public void updateText(int seconds) {
        // The countdown text is made visible only here, at the value 3, which is the second tick
        // about 1 s after start. Nothing in this class hides it again, so after a restart it stays
        // shown from the first tick.
        if (seconds == 3) {
            tvCountdown.setVisibility(VISIBLE);
        }
        tvCountdown.setText("倒计时 : " + seconds + "s");
    }

    /**
     * 设置暂停
     */
    public void setPause(boolean paused) {
        this.paused = paused;
    }


    /**
     * 倒计时
     */
    private class CountdownTimer extends Handler implements Runnable {

        public void start() {
            stop();
            this.post(this);
        }

        public void stop() {
            this.removeCallbacksAndMessages(null);

        }

        @Override
        public void run() {
            // Reposting before the checks keeps the ticks coming while paused. finish then removes
            // this post, but the lines after it still draw 0 and take remainingSeconds to -1.
            this.postDelayed(this, intervalMs);
            if (paused) {
                return;
            }
            //倒计时结束
            if (remainingSeconds <= 0) {
                finish();
            }
            updateText(remainingSeconds);
            remainingSeconds--;
        }
    }


    /**
     * 倒计时结束监听
     */
    public interface CountdownListener {

        void onFinish();
    }
}
