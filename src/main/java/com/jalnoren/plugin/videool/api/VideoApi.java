package com.jalnoren.plugin.videool.api;

import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.videool.bean.VideoInfoBean;
import com.jalnoren.plugin.videool.bean.VideoItemBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Description：视频接口
 */
public interface VideoApi {
    /**
     * 获取视频列表
     *
     * @param api 接口地址
     * @return {@link Response<BaseRespBean<List<VideoItemBean>>>}
     */
    @FormUrlEncoded
    @POST
    Observable<Response<BaseRespBean<List<VideoItemBean>>>> getVideoList(@Url String api,
                                                                         @Field("app_key") String appKey,
                                                                         @Field("lang") String lang);

    /**
     * 获取视频信息
     *
     * @param api     接口地址
     * @param videoId video id
     * @return {@link Response<BaseRespBean<VideoInfoBean>>}
     */
    @FormUrlEncoded
    @POST
    Observable<Response<BaseRespBean<VideoInfoBean>>> getVideoInfo(@Url String api,
                                                                   @Field("video_id") String videoId);
}
