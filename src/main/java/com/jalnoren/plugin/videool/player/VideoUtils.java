package com.jalnoren.plugin.videool.player;

import android.text.TextUtils;

import com.jalnoren.app.App;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频辅助类
 */
public class VideoUtils {


    /**
     * 格式化时长
     *
     * @param millis 毫秒
     * @return 格式化后的字符串
     */
    public static String formatDurationRange(long millis) {
        //1分钟以内
        String duration = "";
        // The thresholds are in milliseconds: 60000 is 1 minute, 900000 is 15, 1200000 is 20 and
        // 1500000 is 25. Checking from high to low is what keeps the ranges from overlapping.
        if (millis < 60000L) {
            duration = "1\u5206\u949f";
        }
        //25分钟以上
        else if (millis >= 1500000L) {
            duration = "25\u5206\u949f\u4ee5\u4e0a";
        }
        //20-25分钟
        else if (millis >= 1200000L) {
            duration = "20\u5206\u949f-25\u5206\u949f";
        }
        //15-20分钟
        else if (millis >= 900000L) {
            duration = "15\u5206\u949f-20\u5206\u949f";
        }
        //N-N+1分钟
        else {
            // Below 15 minutes, the range comes from integer division. For example, 450000 ms
            // gives "7-8" followed by the minute suffix.
            String min = "" + millis / 60000L;
            String max = "" + (1 + millis / 60000L);
            duration = min + "-" + max + "\u5206\u949f";
        }
        return duration;
    }


    /**
     * 获取视频播放的key，链接中取app_key后面的包名，为空时使用当前包名
     *
     * @param itemId 链接或key
     * @return key
     */
    public static String extractAppKey(String itemId) {
        String appKey = itemId;
        // An empty input gives this app's package name. Input not starting with "http" is returned
        // unchanged, and an http link with no match gives null.
        if (TextUtils.isEmpty(appKey)) {
            appKey = App.get().getPackageName();
        } else if (appKey.startsWith("http")) {
            // Matches a dotted package name after "app_key/". Every segment may hold digits after
            // its first character. For example, ".../app_key/com.game2d.puzzle/..." gives
            // "com.game2d.puzzle".
            Pattern pattern = Pattern.compile("app_key/([a-zA-Z_][a-zA-Z0-9_]*[.])*([a-zA-Z_][a-zA-Z0-9_]*)");
            Matcher matcher = pattern.matcher(appKey);
            if (matcher.find()) {
                appKey = matcher.group().replace("app_key/", "");
            } else {
                appKey = null;
            }
        }
        return appKey;
    }
}
