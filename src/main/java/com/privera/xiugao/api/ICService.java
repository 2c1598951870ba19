/*
 * Declares the HTTP endpoints used for the video, gift, payment, live-room, token and reporting
 * features as a Retrofit interface. Every method sends timestamp and sign as query parameters, and
 * every POST is form-url-encoded, with its remaining arguments sent as form fields. Results come
 * back as RxJava 1 Observables, so Retrofit needs an RxJava call adapter registered, and each
 * subscription issues a new request. Most responses are wrapped in BaseData. Two are not: getGift
 * returns HttpResponse.RoomInfoResp, and getStsToken returns StsToken directly.
 */
package com.privera.xiugao.api;

import com.aliyun.alivclive.utils.http.HttpResponse;
import com.privera.xiugao.bean.BaseData;
import com.privera.xiugao.bean.IsHosts;
import com.privera.xiugao.bean.ReportCategory;
import com.privera.xiugao.bean.Room;
import com.privera.xiugao.bean.RoomResp;
import com.privera.xiugao.bean.StsToken;
import com.privera.xiugao.bean.Video;
import com.privera.xiugao.bean.VideoInfo;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ICService {

    /**
     * 列表
     */
    @GET("video_list")
    Observable<BaseData<List<Video>>> getVideoList(@Query("timestamp")String timestamp, @Query("sign")String sign);

    /**
     * 视频详情页
     */
    @FormUrlEncoded
    @POST("videoinfo")
    Observable<BaseData<VideoInfo>> getVideoinfo(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("video_id")String video_id, @Field("member_id")String member_id);

    /**
     * 礼物列表
     */
    @FormUrlEncoded
    @POST("get_video_gift_list")
    Observable<HttpResponse.RoomInfoResp> getGift(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("member_id")String member_id);

    /**
     * iOS内购
     */
    @FormUrlEncoded
    @POST("apple_pay")
    Observable<BaseData> apple_pay(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("member_id")String member_id, @Field("money")String money);

    /**
     * 视频点赞
    */
    @FormUrlEncoded
    @POST("video_info_zan")
    Observable<BaseData> praise(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("member_id")String member_id, @Field("zan_member_id")String zan_member_id, @Field("video_url") String video_url);

    /**
     * 用户视频列表
     */
    @FormUrlEncoded
    @POST("member_video_list")
    Observable<BaseData<List<Video>>> getMemberVideoList(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("member_id")String member_id);

    /**
     * 关注
    */
    @FormUrlEncoded
    @POST("video_info_focus")
    Observable<BaseData> focus(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("member_id") String member_id, @Field("focus_member_id") String focus_member_id);

    /**
     * 赠送礼物
     */
    @FormUrlEncoded
    @POST("video_give_gift")
    Observable<BaseData> giveGift(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("member_id") String member_id, @Field("video_id") String video_id, @Field("gift_id") String gift_id, @Field("money") String money);

    /**
     * 喜欢的视频列表
     */
    @FormUrlEncoded
    @POST("xihuan_video_list")
    Observable<BaseData<List<Video>>> getLikeVideoList(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("member_id") String member_id);

    /**
     * 是否主播
     */
    @FormUrlEncoded
    @POST("is_hosts")
    Observable<BaseData<IsHosts>> isHosts(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("member_id") String member_id);

    /**
     * 个人视频删除
     */
    @FormUrlEncoded
    @POST("video_delete")
    Observable<BaseData> deleteVideo(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("member_id") String member_id, @Field("video_id") String video_id);

    /**
     * 设置视频是否展示
     */
    @FormUrlEncoded
    @POST("video_show")
    Observable<BaseData> setVideoShow(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("member_id") String member_id, @Field("video_id") String video_id, @Field("is_show") int is_show);

    /**
     * Android支付
     */
    @FormUrlEncoded
    @POST("android_pay")
    Observable<BaseData> pay(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("member_id") String member_id, @Field("money") String money);

    /**
     * 获取房间列表
     */
    @GET("DescribeRoomList")
    Observable<BaseData<RoomResp>> getRoomList(@Query("timestamp")String timestamp, @Query("sign")String sign);

    /**
     * 创建房间
     */
    @FormUrlEncoded
    @POST("CreateRoom")
    Observable<BaseData<Room>> createRoom(@Query("timestamp")String timestamp, @Query("sign")String sign, @Field("member_id") String member_id);

    /**
     * 获取STS Token
     */
    @GET("getSecurityToken")
    Observable<StsToken> getStsToken(@Query("timestamp")String timestamp, @Query("sign")String sign);

    /**
     * 举报原因
     */
    @GET("getReportCategory")
    Observable<BaseData<List<ReportCategory>>> getReportCategory(@Query("timestamp")String timestamp, @Query("sign")String sign);


    /**
     * 举报视频
     */
    @FormUrlEncoded
    @POST("report_video")
    Observable<BaseData> reportVideo(@Query("timestamp")String timestamp, @Query("sign")String sign, @FieldMap Map<String, String> params);
}
