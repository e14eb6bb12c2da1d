/*
 * Reports a play-movie status to the game side through GameCallbackManager under fixed names,
 * sending the status as decimal text, so STATUS_OK goes out as "1".
 */
package com.jalnoren.plugin.videool.ad;

import com.jalnoren.utils.GameCallbackManager;

/**
 * 类描述：回调Util
 */
public class PlayMovieCallback {
    /**
     * 默认状态
     */
    public static final int STATUS_DEFAULT = 0;
    /**
     * 视频播放完成状态
     */
    public static final int STATUS_OK = 1;

    /**
     * 回调播放视频接口
     */
    public static void sendMovieCallback(int nowStatus) {
        GameCallbackManager.gameCallback(
                "PLAY_MOVIE_CALLBACK",
                "GLOBAL_PLAY_MOVIE_OK", nowStatus + "");
    }
}
