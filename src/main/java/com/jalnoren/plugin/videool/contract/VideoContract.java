/*
 * Groups the view and presenter interfaces for the video screen. The presenter loads and pages
 * videos and tracks the current index; the view shows the loading, error, empty and content
 * states.
 */
package com.jalnoren.plugin.videool.contract;

/**
 * Description：视频合同
 */
public class VideoContract {
    /**
     * The states are separate calls, so the presenter decides which one follows a load.
     */
    public interface View {
        void showLoading();

        void showError(String msg);

        void hideLoading();

        void showEmpty();

        void showContent();

        void onComplete();
    }

    public interface Presenter {
        /**
         * 加载视频
         */
        void loadVideos();

        /**
         * 加载视频详情
         */
        void loadVideoDetail(String videoId);

        /**
         * 获取视频数量
         */
        int getVideoCount();

        /**
         * 是否还有更多视频
         */
        boolean hasMore();

        /**
         * 刷新数据
         */
        void refresh();

        /**
         * 释放资源
         */
        void release();

        /**
         * 获取当前下标
         */
        int getCurrentIndex();

    }
}
