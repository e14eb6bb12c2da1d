/*
 * Shows an ad image and countdown before a video starts, then calls a listener when the count runs
 * out. start sets remainingSeconds and launches CountdownTimer, a Handler that reposts itself
 * every second, shows and decrements the count, and calls finish at zero. finish notifies the
 * listener and cancels the posts. setPause freezes the count while the ticks keep firing.
 */
package com.jalnoren.plugin.videool.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.plugin.videool.R;
import com.jalnoren.utils.BitmapUtil;

/**
 * Describe:视频播放前广告提示布局
 */
public class AdPrepareLayout extends RelativeLayout {

    private final int intervalMs = 1000;//时钟间隔 1s
    private final int defaultSeconds = 5;//默认倒计时时长 5s


    private ImageView ivAdImg;
    private TextView tvAdTip;
    private TextView tvCountdown;

    private CountdownTimer countdownTimer;//倒计时器
    private CountdownListener listener;//倒计时结束监听
    private int remainingSeconds;//剩余秒数
    private boolean paused;//暂停标记

    public AdPrepareLayout(Context context) {
        super(context);
        initView();
    }


    public AdPrepareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdPrepareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_pre_ad, this, true);
        ivAdImg = findViewById(R.id.rl_ad_pre_img);
        tvAdTip = findViewById(R.id.tv_ad_pre_adtip);
        tvCountdown = findViewById(R.id.tv_ad_pre_time);
    }

    public void setImage(String path) {
        Bitmap bitmap = BitmapUtil.getBitmapFromPath(path);
        ivAdImg.setImageBitmap(bitmap);
    }

    public void setTipVisible(boolean visible) {
        tvAdTip.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 开始倒计时
     *
     * @param seconds  倒计时时长
     * @param listener 倒计时结束监听
     */
    public void start(String seconds, CountdownListener listener) {
        this.listener = listener;
        // Empty text or "0" selects the 5 s default. Any other text must parse as an int, or
        // Integer.valueOf throws NumberFormatException, and a negative value finishes on the first
        // tick.
        if (TextUtils.isEmpty(seconds) || "0".equals(seconds)) {
            remainingSeconds = defaultSeconds;
        } else {
            remainingSeconds = Integer.valueOf(seconds);
        }
        // A fresh timer is built per call, and a timer from an earlier start is stopped first.
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        // CountdownTimer uses the no-argument Handler constructor, so start must run on a thread
        // with a Looper, normally the UI thread. With the default of 5, the text counts 5 down to
        // 0 and the listener fires on the sixth tick, about 5 s after start.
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
        // countdownTimer is used without a null check, so finish is valid only while a countdown
        // runs. stop also removes the tick that run has just reposted, which ends the loop.
        countdownTimer.stop();
        countdownTimer = null;
    }

    /**
     * 更新倒计时数字变化
     */
    public void updateText(int seconds) {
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
            // Rescheduling comes first so the loop keeps ticking while paused, and finish below
            // then cancels this very post. After finish the rest of run still executes: it shows 0
            // and leaves remainingSeconds at -1.
            this.postDelayed(this, intervalMs);
            // A paused tick neither redraws nor decrements, so a resume takes effect at the next
            // tick, up to one interval later.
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
