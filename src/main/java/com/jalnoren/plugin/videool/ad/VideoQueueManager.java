/*
 * Builds and drives a video playlist for one queue key. requestVideoList fetches the remote list,
 * or skips the request when offline. mergeVideoList then combines that list with the list
 * VideoCache holds for the key, chooses by connection type, filters by category and starts
 * playback. playByIndex resolves each item to a downloaded file, or, after the mobile-data check,
 * to a freshly fetched URL that startDownloadAndPlay both downloads and hands to the listener.
 * videoList, currentIndex and infoDisposable are shared state changed by these methods, and
 * network callbacks arrive on the main thread. setListener must be called first, since these paths
 * call the listener directly.
 */
package com.jalnoren.plugin.videool.ad;

import android.text.TextUtils;
import android.util.Pair;

import com.jalnoren.app.App;
import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.listeners.VerifyListener;
import com.jalnoren.plugin.videool.api.VideoApiHolder;
import com.jalnoren.plugin.videool.bean.VideoInfoBean;
import com.jalnoren.plugin.videool.bean.VideoItemBean;
import com.jalnoren.plugin.videool.player.SoundPlayer;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.MD5;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.downloadutils.DownloadInfo;
import com.jalnoren.utils.downloadutils.DownloadManager;
import com.google.gson.Gson;
import com.ralbetec.jalnoren.bbnetwork.BBResponseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 视频播放队列管理
 * 网络列表为空时，会使用上一次缓存的列表
 */
public class VideoQueueManager {

    /**
     * Filtered playlist. mergeVideoList clears and refills it in place, so the list given to
     * onListUpdated is this same instance.
     */
    private List<VideoItemBean> videoList = new ArrayList<>();//视频列表
    /**
     * Set by mergeVideoList and playByIndex, and playByIndex resets an out-of-range value to 0.
     */
    private int currentIndex;//当前正在播放的下标
    /**
     * Subscription of the newest video-info request, kept so that a newer selection can cancel it.
     */
    private Disposable infoDisposable;
    //回调
    private PlaybackListener listener;
    //列表key
    private String queueKey;
    //视频分类
    private String category;
    //循环标记
    private boolean loopEnabled;

    /**
     * queueKey selects both the remote list and the cache entries. An empty category means no
     * filtering. loopEnabled is only read by playNext when a category is set.
     */
    public VideoQueueManager(String queueKey, String category, boolean loopEnabled) {
        this.queueKey = queueKey;
        this.category = category;
        this.loopEnabled = loopEnabled;
    }

    /**
     * 请求列表
     */
    public void requestVideoList() {
        //判断网络
        if (!NetUtil.isNetActive()) {
            // Offline, a null remote list makes mergeVideoList use the no-network branch over the
            // cached list, keeping only downloaded items.
            mergeVideoList(null);
            return;
        }
        //统计
        UmengAnalytics.get().sendEvent("D6CA4A76A5564BBFED61845790B53F64", true);
        String url = UrlUtil.getVideoUrl();
        VideoApiHolder.getApi().getVideoList(url, queueKey, "zh")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BBResponseObserver<BaseRespBean<List<VideoItemBean>>>() {
                    @Override
                    public void onSuccess(BaseRespBean<List<VideoItemBean>> bean) {
                        BBLogUtil.i("VideoQueueManager", new Gson().toJson(bean));
                        // A null or unsuccessful response falls back to the cached list, the same
                        // as a failed request.
                        if (bean != null && bean.isSuccess()) {
                            //返回列表合并,网络列表为空，合并本地
                            mergeVideoList(bean.getData());
                            //统计
                            UmengAnalytics.get().sendEvent("07C038067B05F32FF159F410E4C7A01B", true);
                        } else {
                            mergeVideoList(null);
                            //统计
                            UmengAnalytics.get().sendEvent("A26859EEA87AD3BA41B314AA2BA2E7C2", "videolist response code:" + (bean != null ? bean.getStatus() : null));
                        }
                    }

                    @Override
                    public void onFail(Response<BaseRespBean<List<VideoItemBean>>> response, Throwable t) {
                        super.onFail(response, t);
                        // Exceptions thrown by the merge or by the listener are printed here and
                        // do not reach the observer.
                        try {
                            mergeVideoList(null);
                            //统计
                            UmengAnalytics.get().sendEvent("A26859EEA87AD3BA41B314AA2BA2E7C2", t.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 合并网络和本地的列表
     *
     * @param remote 网络列表
     */
    private void mergeVideoList(List<VideoItemBean> remote) {
        // The source list is chosen by connection type: Wi-Fi, mobile data, or none. playList
        // holds the choice before category filtering.
        List<VideoItemBean> playList = new ArrayList<>();
        List<VideoItemBean> local = VideoCache.getInstance().getCachedVideos(queueKey);
        //开始播放的下标
        int startIndex = 0;
        //网络环境
        if (NetUtil.isWiFiActive()) {
            //无网络列表 || 无本地列表 || 网络和本地列表长度不相同
            if (local == null || remote == null || local.size() != remote.size()) {
                //网络有，使用网络
                if (remote != null && !remote.isEmpty()) {
                    // If either list is missing or the sizes differ, the remote list is used when
                    // it is non-empty, otherwise the cached one.
                    playList.addAll(remote);
                } else {
                    //网络无，使用本地
                    if (local != null && !local.isEmpty()) {
                        playList.addAll(local);
                    }
                }
                // Removed whenever the lists differ, so startIndex stays 0 and no later merge
                // resumes from it.
                VideoCache.getInstance().removeLastPosition(queueKey);
            } else {//有网络列表 ，本地列表，长度相同，直接使用网络列表播放，并从上次播放的视频开始
                // Equal sizes are treated as the same list. The remote list is played and
                // startIndex moves to the item whose id matches the saved last position, e.g. a
                // saved id at position 3 gives startIndex 3. If no id matches, it stays 0.
                playList.addAll(remote);
                Pair<String, Long> lastPosition = VideoCache.getInstance().getLastPosition(queueKey);
                if (lastPosition != null && !TextUtils.isEmpty(lastPosition.first)) {
                    for (int i = 0; i < playList.size(); i++) {
                        if (lastPosition.first.equals(playList.get(i).getVideoId())) {
                            startIndex = i;
                            break;
                        }
                    }
                }
            }
        } else if (NetUtil.isUseTraffic()) {
            //使用流量
            if (remote != null && !remote.isEmpty()) {
                // On mobile data the remote list is preferred and the cache is used only when the
                // remote list is empty.
                playList.addAll(remote);
            } else {
                if (local != null && !local.isEmpty()) {
                    playList.addAll(local);
                }
            }
            // startIndex becomes the first item that already has a local file, e.g. if only item 2
            // is downloaded, playback starts at 2. With none downloaded it stays 0.
            for (int i = 0; i < playList.size(); i++) {
                VideoItemBean videoItemBean = playList.get(i);
                String path = VideoCache.getInstance().getLocalPath(videoItemBean);
                if (!TextUtils.isEmpty(path)) {
                    //网络和本地列表合并后，从播放列表中优先选中一个已下载的视频
                    startIndex = i;
                    break;
                }
            }
        } else {
            //没有网络，只播放已下载的视频
            //有网络列表，使用网络列表，没有网络列表使用本地列表
            if (remote != null && !remote.isEmpty()) {
                // Offline, only items with a local path are kept, taken from the remote list if it
                // is non-empty, else from the cache. An empty result leads to the warning below.
                for (int i = 0; i < remote.size(); i++) {
                    VideoItemBean videoItemBean = remote.get(i);
                    String path = VideoCache.getInstance().getLocalPath(videoItemBean);
                    if (!TextUtils.isEmpty(path)) {
                        playList.add(videoItemBean);
                    }
                }
            } else {
                //网络列表加载失败，使用本地缓存
                if (local != null && !local.isEmpty()) {
                    for (int i = 0; i < local.size(); i++) {
                        VideoItemBean videoItemBean = local.get(i);
                        String path = VideoCache.getInstance().getLocalPath(videoItemBean);
                        if (!TextUtils.isEmpty(path)) {
                            playList.add(videoItemBean);
                        }
                    }
                }
            }
        }
        videoList.clear();
        if (!playList.isEmpty()) {
            // Keeps only items whose getJobCtegory equals category. startIndex returns to 0
            // because positions in the filtered list no longer match playList.
            if (!TextUtils.isEmpty(category)) {
                for (VideoItemBean itemBean : playList) {
                    if (TextUtils.equals(category, itemBean.getJobCtegory())) {
                        videoList.add(itemBean);
                    }
                }
                //按分类筛选后的列表从头播放
                startIndex = 0;
            } else {
                videoList.addAll(playList);
            }
            currentIndex = startIndex;
            //播放列表
            listener.onListUpdated(videoList);
            // playByIndex returns at once on an empty list, so if the filter removed every item
            // nothing plays.
            playByIndex(startIndex);
            if (videoList.isEmpty()) {
                // No item of the category: playByIndex plays nothing, so playback stops here.
                listener.onStop();
            }
        } else {
            // With nothing to play, the no-network or error sound is chosen by the current
            // connection. The return also skips the cache save below.
            if (!NetUtil.isNetActive()) {
                SoundPlayer.getInstance().playNoWifiWarning(App.get());
            } else {
                SoundPlayer.getInstance().playErrorSound(App.get());
            }
            listener.onStop();
            return;
        }
        // Only a non-empty remote list is saved, unfiltered, so an empty or failed response never
        // overwrites the cache.
        if (remote != null && !remote.isEmpty()) {
            //最后保存到缓存中，方便后面没有网络时使用
            VideoCache.getInstance().saveCachedVideos(queueKey, remote);
        }
    }

    /**
     * 播放下一个
     *
     * @param currentIndex 当前的下标
     */
    public void playNext(int currentIndex) {
        // At the end of the list with a category set and looping off, onPlaylistEnd is raised and
        // nothing plays. Otherwise the index wraps, e.g. size 5, current 4 gives 5, which becomes
        // 0. playByIndex reports the index again.
        int index = currentIndex + 1;
        if (index == getVideoList().size()) {//最后一个
            if (!TextUtils.isEmpty(category) && !loopEnabled) {
                listener.onPlaylistEnd();
                return;
            }
            index = 0;
        }
        //更新下标
        listener.onIndexChanged(index);
        playByIndex(index);

    }


    /**
     * 根据key获取已下载的视频路径
     *
     * @param key 键值
     * @return 路径
     */
    private String getDownloadedPath(String key) {
        // Empty keys, including the null from fileKeyForUrl, give no path.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        //获取下载的路径
        DownloadInfo downloadInfo = DownloadManager.get().getIqyMvInfo(null, key);
        // A path is returned only for state 5, built by appending fileType to path.
        if (downloadInfo.state == 5) {//已经下载过，直接播放本地
            return downloadInfo.path + downloadInfo.fileType;
        }
        return null;
    }


    /**
     * 获取播放列表
     *
     * @return 列表
     */
    public List<VideoItemBean> getVideoList() {
        return videoList;
    }


    /**
     * 尝试播放
     *
     * @param index 下标
     */
    public void tryPlayByIndex(final int index) {
        //没有网络
        if (!NetUtil.isNetActive()) {
            // Offline, only the warning plays and the list is not requested.
            SoundPlayer.getInstance().playNoWifiWarning(App.get());
            return;
        }
        //流量
        if (NetUtil.isUseTraffic() && !FlowVerifyHelper.isVerified()) {
            // On mobile data without verification, the index captured here is played after
            // verification succeeds. A failed verification plays nothing.
            FlowVerifyHelper.showFlowVerify(9004, new VerifyListener() {
                @Override
                public void verifySuccessful() {
                    playByIndex(index);
                }

                @Override
                public void verifyFailure(boolean isTouchNo) {

                }
            });
            return;
        }
        List<VideoItemBean> videoList = getVideoList();
        if (videoList == null || videoList.size() == 0) {
            // With an empty list the whole list is requested, and mergeVideoList then chooses its
            // own start index instead of this one.
            requestVideoList();
        } else {
            playByIndex(index);
        }
    }

    /**
     * 播放
     *
     * @param index 下标
     */
    public void playByIndex(int index) {
        BBLogUtil.d("playByIndex:" + index);
        if (videoList == null || videoList.size() == 0) {
            return;
        }
        // A new selection cancels a pending info request, so its late response cannot start the
        // earlier video over this one.
        if (infoDisposable != null && !infoDisposable.isDisposed()) {
            // A new selection cancels any pending info request, so its late response cannot start
            // the earlier video over this one.
            infoDisposable.dispose();
        }
        //修改播放下标
        currentIndex = index;
        // Out-of-range indexes such as -1 or size fall back to 0.
        if (index < 0 || index >= videoList.size()) {
            currentIndex = 0;
        }
        //加载中
        listener.onLoading();
        //更新下标
        listener.onIndexChanged(currentIndex);
        VideoItemBean videoItemBean = videoList.get(currentIndex);
        //保存最后播放的视频
        VideoCache.getInstance().saveLastPosition(queueKey, videoItemBean.getVideoId(), 0);
        //阿里云和爱奇艺地址都为空时不播放
        String aliyUrl = videoItemBean.getAliUrl();
        String iqiyUrl = videoItemBean.getUrl();
        if (TextUtils.isEmpty(iqiyUrl) && TextUtils.isEmpty(aliyUrl)) {
            listener.onStop();
            SoundPlayer.getInstance().playNoWifiWarning(App.get());
            return;
        }
        //优先播放阿里云
        String path = getDownloadedPath(fileKeyForUrl(aliyUrl));
        if (!TextUtils.isEmpty(path)) {
            listener.onUrlReady(true, path);
            //优先保存阿里云缓存
            VideoCache.getInstance().saveFileCache(videoItemBean);
            return;
        }
        //播放爱奇艺
        path = getDownloadedPath(fileKeyForUrl(iqiyUrl));
        if (!TextUtils.isEmpty(path)) {
            listener.onUrlReady(true, path);
            //保存爱奇艺缓存
            VideoCache.getInstance().saveFileCache(videoItemBean);
            return;
        }

        //没有网络
        if (!NetUtil.isNetActive()) {
            listener.onStop();
            SoundPlayer.getInstance().playNoWifiWarning(App.get());
            return;
        }
        // onStop first so the player does not stay in the loading state. After verification it
        // replays currentIndex as it is at callback time.
        if (NetUtil.isUseTraffic() && !FlowVerifyHelper.isVerified()) {
            listener.onStop();
            FlowVerifyHelper.showFlowVerify(9003, new VerifyListener() {
                @Override
                public void verifySuccessful() {
                    playByIndex(currentIndex);
                }

                @Override
                public void verifyFailure(boolean isTouchNo) {

                }
            });
            return;
        }
        //获取视频下载和播放链接
        fetchVideoInfo(videoItemBean);
    }

    /**
     * 获取网络视频地址
     * 接口获取最新的爱奇艺和阿里云地址，用于播放和下载
     *
     * @param videoItemBean 视频item
     */
    public void fetchVideoInfo(VideoItemBean videoItemBean) {
        // Only one info request is active at a time.
        if (infoDisposable != null && !infoDisposable.isDisposed()) {
            infoDisposable.dispose();
        }
        String infoUrl = UrlUtil.getVideoInfoUrl();
        VideoApiHolder.getApi().getVideoInfo(infoUrl, videoItemBean.getVideoId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BBResponseObserver<BaseRespBean<VideoInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The disposable is stored on subscribe, so a later call can cancel it
                        // before any response arrives.
                        infoDisposable = d;
                    }

                    @Override
                    public void onSuccess(BaseRespBean<VideoInfoBean> bean) {
                        if (bean != null && bean.isSuccess()
                                && bean.getData() != null) {
                            // A fresh Aliyun URL is written back into the item and preferred.
                            // Otherwise the response's iQiyi URL is streamed but not stored.
                            if (!TextUtils.isEmpty(bean.getData().getAliUrl())) {
                                videoItemBean.setAliUrl(bean.getData().getAliUrl());
                                startDownloadAndPlay(videoItemBean, bean.getData().getAliUrl());
                            } else {
                                startDownloadAndPlay(videoItemBean, bean.getData().getUrl());
                            }
                        } else {
                            // Unsuccessful or empty responses fall back to the item's own URLs,
                            // Aliyun first.
                            if (!TextUtils.isEmpty(videoItemBean.getAliUrl())) {
                                startDownloadAndPlay(videoItemBean, videoItemBean.getAliUrl());
                            } else {
                                startDownloadAndPlay(videoItemBean, videoItemBean.getUrl());
                            }
                        }

                    }

                    @Override
                    public void onFail(Response<BaseRespBean<VideoInfoBean>> response, Throwable t) {
                        super.onFail(response, t);
                        try {
                            if (!TextUtils.isEmpty(videoItemBean.getAliUrl())) {
                                startDownloadAndPlay(videoItemBean, videoItemBean.getAliUrl());
                            } else {
                                startDownloadAndPlay(videoItemBean, videoItemBean.getUrl());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 开始下载和播放
     *
     * @param videoItemBean 视频
     * @param url           视频链接
     */
    private void startDownloadAndPlay(VideoItemBean videoItemBean, String url) {
        // The download is keyed by fileKeyForUrl(url), and the same URL is sent to the listener as
        // remote at once, without waiting for the download. saveFileCache runs only when the
        // download reaches state 5.
        BBLogUtil.d("playByVideoItemBean url:" + url);
        //开始下载
        DownloadManager.get().downloadVideo(DownloadManager.get().getIqyMvInfo(url, fileKeyForUrl(url)),
                new DownloadManager.DownloadListener() {
                    @Override
                    public void doDownload(DownloadInfo downloadInfo) {
                        if (downloadInfo.state == 5) {
                            //保存文件下载成功
                            VideoCache.getInstance().saveFileCache(videoItemBean);
                        }
                    }
                });
        //播放
        listener.onUrlReady(false, url);
    }

    /**
     * 获取链接的唯一标志
     *
     * @param url 链接
     * @return MD5
     */
    private String fileKeyForUrl(String url) {
        // The key is the 32-character lowercase MD5 of the text after the last slash, so one file
        // name gives one key whatever the host. For example, a URL ending in /v.mp4 hashes
        // "v.mp4". An empty URL or one with no slash gives null.
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            return MD5.md5For32BitLowercase(url
                    .substring(url.lastIndexOf("/") + 1));
        }
        return null;
    }

    /**
     * 获取当前播放的视频
     *
     * @return 视频
     */
    public VideoItemBean getCurrentItem() {
        // Null when currentIndex is past the end of the list, e.g. after the list shrinks.
        if (videoList != null && currentIndex < videoList.size()) {
            return videoList.get(currentIndex);
        }
        return null;
    }


    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * onUrlReady gets isLocal true for a downloaded file path and false for a URL to stream.
     * onStop marks that nothing will play. onPlaylistEnd comes only from playNext.
     */
    public interface PlaybackListener {
        void onLoading();

        void onUrlReady(boolean isLocal, String path);

        void onIndexChanged(int newIndex);

        void onListUpdated(List<VideoItemBean> newList);

        void onStop();

        void onPlaylistEnd();
    }
}
