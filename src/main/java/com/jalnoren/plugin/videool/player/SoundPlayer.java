/*
 * Singleton that plays short feedback sounds or a URL through one MediaPlayer at a time. Every
 * play first calls stop, which releases the previous player. The enabled flag gates playUrl and
 * playRawResource, but not direct calls to playRawWithCallback. callback holds the listener of the
 * current raw sound, and stop tells it about an interruption.
 */
package com.jalnoren.plugin.videool.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.jalnoren.interfaces.IPlaySoundStateChangeListener;
import com.jalnoren.plugin.videool.R;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.ToastUtil;

import java.io.IOException;

/**
 * 音效播放器
 */
public class SoundPlayer {
    //播放器
    private MediaPlayer mediaPlayer;
    //当前的资源ID
    private int currentResId;
    //回调
    private IPlaySoundStateChangeListener callback;
    //是否允许播放
    private boolean enabled = true;

    private SoundPlayer() {
    }

    private static class SoundPlayerHolder {
        /**
         * Created on the first getInstance call. JVM class initialization makes this single
         * instance thread-safe.
         */
        private static final SoundPlayer INSTANCE = new SoundPlayer();
    }

    public static SoundPlayer getInstance() {
        return SoundPlayerHolder.INSTANCE;
    }

    /**
     * 允许播放
     */
    public void enablePlayback() {
        enabled = true;
    }

    /**
     * 停止播放，并禁止播放
     */
    public void stopAndDisable() {
        enabled = false;
        // stop also reports any unfinished sound to its callback as interrupted.
        stop();
    }

    /**
     * 停止播放
     */
    public void stop() {
        //释放播放器
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Only a sound that has not completed or failed still holds a callback here.
        if (callback != null) {
            callback.playInterrupt();
            callback = null;
        }
    }

    /**
     * 播放URL
     *
     * @param url 链接
     */
    public void playUrl(String url) {
        if (!enabled) {
            return;
        }
        //网址和文件路径为空
        if (TextUtils.isEmpty(url)) {
            return;
        }
        //停止播放
        stop();
        // The player no longer holds a raw sound, so playRawWithCallback does not skip one.
        currentResId = 0;
        //播放
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            // prepare is synchronous and blocks the calling thread until the source is ready. An
            // IOException is only printed, and the unstarted player stays assigned.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放res声音
     *
     * @param context 上下文
     * @param resId   声音资源
     */
    public void playRawResource(final Context context, int resId) {
        if (!enabled) {
            return;
        }
        playRawWithCallback(context, resId, null);
    }

    /**
     * 播放没有wifi提示
     *
     * @param context 上下文
     */
    public void playNoWifiWarning(final Context context) {
        ToastUtil.toastShort(context.getString(R.string.wifi_error));
        // When playback is disabled, only the toast appears.
        playRawResource(context, R.raw.video_nowifi);
    }

    /**
     * 播放错误
     *
     * @param context 上下文
     */
    public void playErrorSound(Context context) {
        playRawResource(context, R.raw.video_error);
    }


    /**
     * 带回调播放
     *
     * @param context  上下文
     * @param resId    资源ID
     * @param listener 回调
     */
    public void playRawWithCallback(final Context context, int resId, final IPlaySoundStateChangeListener listener) {
        try {
            //正在播放的和需要播放的相同
            if (currentResId == resId && isPlaying()) {
                return;
            }
            //先停止播放
            stop();
            callback = listener;
            currentResId = resId;
            // MediaPlayer.create returns null on failure, and the resulting exception is handled
            // in the catch block, which reports playError.
            mediaPlayer = MediaPlayer.create(context, resId);
            mediaPlayer.start();
            if (listener != null) {
                listener.playStart();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // A completed sound is not reported as interrupted by a later stop.
                        callback = null;
                        listener.playComplete();
                    }
                });
            }
        } catch (Exception e) {
            BBLogUtil.e(e);
            // Cleared so that a later stop does not report an interruption for a sound that never
            // played.
            callback = null;
            if (listener != null) {
                listener.playError();
            }
        }
    }

    /**
     * 正在播放音效
     *
     * @return 是否正在播放
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}
