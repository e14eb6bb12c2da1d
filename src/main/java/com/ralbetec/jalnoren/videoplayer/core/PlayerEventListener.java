/*
 * Receives ExoPlayer events for one ExoPlayControl, logs each and forwards playing, loading, state
 * and error events to the control's callback. It reads control.callback at every event and skips
 * forwarding when that is null. It also writes two control fields: playbackState, used to suppress
 * repeated states, and mediaUri, cleared when playback ends.
 */
package com.ralbetec.jalnoren.videoplayer.core;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.ralbetec.jalnoren.videoplayer.core.util.Logger;
import com.ralbetec.jalnoren.videoplayer.core.exception.VideoException;
import com.ralbetec.jalnoren.videoplayer.core.interfaces.IVideoPlayCallback;

class PlayerEventListener implements Player.EventListener {
    final ExoPlayControl control;

    PlayerEventListener(ExoPlayControl control) {
        this.control = control;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Logger.log("onIsPlayingChanged " + isPlaying);
        // Copied to a local so the null check and the call use the same reference.
        IVideoPlayCallback callback = control.callback;
        if (callback != null) {
            callback.onIsPlayingChanged(isPlaying);
        }

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.log("onLoadingChanged:" + isLoading);
        IVideoPlayCallback callback = control.callback;
        if (callback != null) {
            callback.onLoadingChanged(isLoading);
        }

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Logger.log("onPlaybackParametersChanged playbackParameters:" + playbackParameters.toString());
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Logger.log("onPlaybackSuppressionReasonChanged playbackSuppressionReason:" + playbackSuppressionReason);

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger.log("onPlayerError ExoPlaybackException:" + error.toString());
        // Without a callback the error is only logged.
        if (control.callback != null) {
            VideoException e;
            // Maps error types to codes: 2001 source, 2002 renderer, 2009 anything else; the
            // message carries the cause's message, or the error's own when it has no cause.
            switch (error.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    e = new VideoException("播放资源出现问题：地址视频文件源错误");
                    e.setErrorCode(2001);
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    e = new VideoException("播放资源出现问题：视频渲染失败");
                    e.setErrorCode(2002);
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                default:
                    e = new VideoException("播放资源出现问题：视频未知播放错误-" + (error.getCause() != null ? error.getCause().getMessage() : error.getMessage()));
                    e.setErrorCode(2009);
            }
            control.callback.onPlayFailed(0, e);
        }

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        Logger.log("onPlayStateChanged playWhenReady:" + playWhenReady
                + " playbackState:" + playbackState);

        // Ending while play was requested clears mediaUri, so a createPlayer after a release does
        // not reload and replay the finished item.
        if (playWhenReady && playbackState == Player.STATE_ENDED) {
            control.mediaUri = null;
        }
        // Forwards only when the state itself changes; pausing while ready changes playWhenReady
        // but not the state, so no call is made here and onIsPlayingChanged reports it instead.
        if (control.playbackState != playbackState) {
            control.playbackState = playbackState;
            IVideoPlayCallback callback = control.callback;
            if (callback != null) {
                callback.onPlayStateChanged(playWhenReady, control.playbackState);
            }
        }

    }

    /**
     * This and the remaining handlers only log and forward nothing.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
        Logger.log("onPositionDiscontinuity reason:" + reason);

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Logger.log("onRepeatModeChanged repeatMode:" + repeatMode);

    }

    @Override
    public void onSeekProcessed() {
        Logger.log("onSeekProcessed");

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Logger.log("onShuffleModeEnabledChanged shuffleModeEnabled:" + shuffleModeEnabled);

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Logger.log("onTimelineChanged reason:" + reason);

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Logger.log("onTracksChanged:");

    }
}
