/*
 * Runs the bottom control bar: a play icon, a seek bar and a position/duration label. setData
 * stores the duration and start position and starts ProgressTimer. That Handler asks the
 * ProgressCallback for the position every 200 ms and redraws the bar and label. pause and
 * resetProgress stop this polling, and seek-bar changes go out through the same callback's onSeek.
 */
package com.jalnoren.plugin.videool.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.plugin.videool.R;
import com.jalnoren.utils.TimeUtil;

/**
 * Describe:下方控制栏布局
 */
public class ControlBarLayout extends RelativeLayout {

    private ImageView ivPlay;
    private TextView tvTime;
    private BBSeekBar seekBar;

    private ProgressCallback callback;

    private long durationMs;
    private long positionMs;

    private ProgressTimer progressTimer;


    public ControlBarLayout(Context context) {
        super(context);
        initView();
    }

    public ControlBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ControlBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_control_bar, this, true);
        ivPlay = findViewById(R.id.iv_play);
        seekBar = findViewById(R.id.bbsb);
        tvTime = findViewById(R.id.tv_time);

        seekBar.setOnSeekBarChangeListener(new BBSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(int progress, boolean isFromUser) {
                // A seek change is forwarded only if a callback is set, so changes reported before
                // setCallback are dropped.
                if (callback != null) {
                    callback.onSeek(progress, isFromUser);
                }
            }
        });

    }

    public void setData(long durationMs, long positionMs) {
        this.durationMs = durationMs;
        this.positionMs = positionMs;
        // The timer is built once and reused. Its constructor zeroes the bar and label before the
        // first start.
        if (progressTimer == null) {
            progressTimer = new ProgressTimer();
        }
        progressTimer.start();
        // setData and pause swap the play icon's background between ic_play and ic_pause.
        ivPlay.setBackgroundResource(R.mipmap.ic_play);
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    public void setPlayClickListener(View.OnClickListener listener) {
        ivPlay.setOnClickListener(listener);
    }

    public void resetProgress() {
        if (progressTimer != null) {
            progressTimer.reset();
        }
    }

    public void clickPlay() {
        // Fires the listener set through setPlayClickListener, as if the icon had been tapped.
        ivPlay.performClick();
    }

    public void pause() {
        if (progressTimer != null) {
            progressTimer.stopTimer();
        }
        ivPlay.setBackgroundResource(R.mipmap.ic_pause);
    }


    private class ProgressTimer extends Handler implements Runnable {

        private String durationText;

        public ProgressTimer() {
            reset();
        }

        void reset() {
            stopTimer();
            seekBar.setProgress(0L);
            tvTime.setText(formatTime(0) + " / " + formatTime(0));
        }

        void stopTimer() {
            this.removeCallbacksAndMessages(null);
        }

        void start() {
            stopTimer();
            // The duration text is formatted once per start, so a new duration takes effect only
            // through another setData.
            durationText = formatTime(durationMs);
            seekBar.setMaxProgress(durationMs);
            this.post(this);
        }

        @Override
        public void run() {
            this.postDelayed(this, 200);
            // Without a callback, positionMs keeps the value passed to setData, so the bar and
            // label stay still while the loop keeps running.
            if (callback != null) {
                positionMs = callback.getPosition();
            }
            seekBar.setProgress(positionMs);
            tvTime.setText(formatTime(positionMs) + " / " + durationText);
        }

        private String formatTime(long time) {
            // Milliseconds are cut to whole seconds before formatting; for example, 65,999 ms
            // becomes 65.
            return TimeUtil.getMinutes(time / 1000);
        }
    }


    public interface ProgressCallback {

        /**
         * 拖动进度条
         */
        void onSeek(int progress, boolean isFromUser);

        /**
         * 获取播放位置
         */
        long getPosition();
    }
}
