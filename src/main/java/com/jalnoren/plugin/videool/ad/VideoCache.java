/*
 * Stores three maps in SpUtil as Gson JSON: topic to video list, topic to last played URL and
 * position, and video id to saved time and item. Each map is read from storage on first access and
 * kept in memory after that. Every save changes the in-memory map and rewrites that map's whole
 * JSON. Stored JSON that fails to parse is erased and replaced by an empty map. The class also
 * finds a video's downloaded file through DownloadManager, using the MD5 of the file name in the
 * video's URL.
 */
package com.jalnoren.plugin.videool.ad;

import android.text.TextUtils;
import android.util.Pair;

import com.jalnoren.plugin.videool.bean.VideoItemBean;
import com.jalnoren.utils.MD5;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.downloadutils.DownloadInfo;
import com.jalnoren.utils.downloadutils.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：缓存控制，保存列表，播放位置，视频缓存信息
 */
public class VideoCache {
    /**
     * 缓存列表的key
     */
    public static final String CACHE_KEY = "VIDEO_CACHE";
    /**
     * 上一次播放视频位置的key
     */
    public static final String LAST_POSITION_KEY = "VIDOE_LAST_POSITION";

    /**
     * 保存下载路径信息的key
     */
    public static final String FILE_CACHE_KEY = "VIDEO_FILE_CACHE";

    private static VideoCache instance;
    /**
     * Like the other two maps, null until its getter first runs; saves go through the getter, so
     * they never see null.
     */
    private Map<String, List<VideoItemBean>> cacheMap = null;
    private Map<String, Pair<String, Long>> lastPositionMap = null;
    private Map<String, Pair<Long, VideoItemBean>> fileCacheMap = null;

    private VideoCache() {

    }

    public static VideoCache getInstance() {
        if (instance == null) {
            synchronized (VideoCache.class) {
                if (instance == null) {
                    instance = new VideoCache();
                }
            }
        }
        return instance;
    }

    public void saveFileCache(VideoItemBean bean) {
        Map<String, Pair<Long, VideoItemBean>> map = getFileCacheMap();
        // Replaces any earlier entry for the same video id and stamps it with the current time.
        map.put(bean.getVideoId(), Pair.create(System.currentTimeMillis(), bean));
        SpUtil.putString(FILE_CACHE_KEY, new Gson().toJson(map));
    }


    /**
     * 获取下载路径信息map
     */
    public Map<String, Pair<Long, VideoItemBean>> getFileCacheMap() {
        if (fileCacheMap == null) {
            // Storage is read only while the field is null; after that the in-memory map is
            // returned even if the stored string changes elsewhere.
            String json = SpUtil.getString(FILE_CACHE_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    Type type = new TypeToken<Map<String, Pair<Long, VideoItemBean>>>() {
                    }.getType();
                    fileCacheMap = new Gson().fromJson(json, type);
                } catch (Exception e) {
                    // Erases the stored value so a later load does not hit the same parse failure;
                    // the map then falls back to empty below.
                    SpUtil.putString(FILE_CACHE_KEY, "");
                }
            }
        }

        if (fileCacheMap == null) {
            // Covers both nothing stored and a failed parse, so this getter never returns null.
            fileCacheMap = new HashMap<>();
        }

        return fileCacheMap;
    }

    /**
     * 获取视频列表map
     */
    public Map<String, List<VideoItemBean>> getCacheMap() {
        if (cacheMap == null) {
            String json = SpUtil.getString(CACHE_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    Type type = new TypeToken<Map<String, List<VideoItemBean>>>() {
                    }.getType();
                    cacheMap = new Gson().fromJson(json, type);
                } catch (Exception e) {
                    SpUtil.putString(CACHE_KEY, "");
                }

            }
        }

        if (cacheMap == null) {
            cacheMap = new HashMap<>();
        }

        return cacheMap;
    }

    /**
     * 根据主题获取缓存的视频列表
     */
    public List<VideoItemBean> getCachedVideos(String topic) {
        // Returns null for a topic that has never been saved.
        return getCacheMap().get(topic);
    }

    /**
     * 获取上次播放位置map
     */
    public Map<String, Pair<String, Long>> getLastPositionMap() {
        if (lastPositionMap == null) {
            String json = SpUtil.getString(LAST_POSITION_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    Type type = new TypeToken<Map<String, Pair<String, Long>>>() {
                    }.getType();
                    lastPositionMap = new Gson().fromJson(json, type);
                } catch (Exception e) {
                    SpUtil.putString(LAST_POSITION_KEY, "");
                }
            }
        }

        if (lastPositionMap == null) {
            lastPositionMap = new HashMap<>();
        }

        return lastPositionMap;
    }

    /**
     * 设置下载路径信息
     */
    public void saveFileCacheMap(Map<String, Pair<Long, VideoItemBean>> map) {
        // The in-memory map follows the stored one; null makes the next read load an empty map.
        fileCacheMap = map;
        // Passing null clears storage, and the next read then builds an empty map.
        if (map == null) {
            SpUtil.putString(FILE_CACHE_KEY, "");
        } else {
            SpUtil.putString(FILE_CACHE_KEY, new Gson().toJson(map));
        }
    }

    /**
     * 根据主题保存视频列表
     */
    public void saveCachedVideos(String topic, List<VideoItemBean> list) {
        Map<String, List<VideoItemBean>> map = getCacheMap();
        map.put(topic, list);
        SpUtil.putString(CACHE_KEY, new Gson().toJson(map));
    }

    /**
     * 根据主题保存上次播放位置
     */
    public void saveLastPosition(String topic, String videoUrl, Long position) {
        Map<String, Pair<String, Long>> map = getLastPositionMap();
        // Only one position is kept per topic; a new save overwrites the URL and the time.
        map.put(topic, Pair.create(videoUrl, position));
        SpUtil.putString(LAST_POSITION_KEY, new Gson().toJson(map));
    }

    /**
     * 删除记录播放位置
     */
    public void removeLastPosition(String topic) {
        Map<String, Pair<String, Long>> map = getLastPositionMap();
        map.remove(topic);
        SpUtil.putString(LAST_POSITION_KEY, new Gson().toJson(map));
    }

    /**
     * 是否已下载到本地
     */
    public boolean isDownloaded(VideoItemBean bean) {
        // Downloaded means getLocalPath found a completed file for either URL.
        return !TextUtils.isEmpty(getLocalPath(bean));
    }

    /**
     * 可以获取上次播放地址和播放时间
     *
     * @param topic
     * @return Pair<String / videoUrl, Long / time mill>
     */
    public Pair<String, Long> getLastPosition(String topic) {
        // Returns null when the topic has no saved position.
        return getLastPositionMap().get(topic);
    }

    /**
     * 获取下载播放地址
     */
    public String getDownloadedPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // getLocalPath passes the MD5 name here, not the raw URL.
        DownloadInfo mv = DownloadManager.get().getIqyMvInfo(null, url);
        // 5 表示已下载完成
        if (mv.state == 5) {
            // The path and file type are joined directly, with no separator added.
            return mv.path + mv.fileType;
        }
        return null;
    }

    /**
     * 返回本地文件path
     *
     * @param bean
     * @return 如果本地没有，返回null
     */
    public String getLocalPath(VideoItemBean bean) {

        if (bean == null) {
            return null;
        }

        // The ali URL is tried first and the plain URL second; the first completed download wins.
        String path = getDownloadedPath(getMd5FileName(bean.getAliUrl()));

        if (!TextUtils.isEmpty(path)) {
            return path;
        }

        path = getDownloadedPath(getMd5FileName(bean.getUrl()));

        if (!TextUtils.isEmpty(path)) {
            return path;
        }

        return null;
    }

    /**
     * 根据地址获取md5格式的文件名
     */
    public String getMd5FileName(String videoUrl) {
        // Returns null for an empty URL or one without a slash, and getDownloadedPath then returns
        // null too.
        if (TextUtils.isEmpty(videoUrl) || !videoUrl.contains("/")) {
            return null;
        }
        // Example: "a/b/clip.mp4?t=1" gives "clip.mp4?t=1", so any query string becomes part of
        // the hashed name.
        String fileNameWithType = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
        return MD5.md5For32BitLowercase(fileNameWithType);
    }
}
