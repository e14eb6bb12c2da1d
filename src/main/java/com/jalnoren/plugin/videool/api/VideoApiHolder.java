/*
 * Lazily creates one VideoApi through NetworkManager.create and shares it with all callers; the
 * second null check inside the lock stops racing threads from creating two.
 */
package com.jalnoren.plugin.videool.api;

import com.ralbetec.jalnoren.bbnetwork.NetworkManager;

/**
 * Description：配合{@link VideoApi} 使用创建单例的接口
 */
public class VideoApiHolder {


    private static VideoApi api;

    public static VideoApi getApi() {
        if (api == null) {
            synchronized (VideoApiHolder.class) {
                if (api == null) {
                    api = NetworkManager.create(VideoApi.class);
                }
            }
        }
        return api;
    }


}
