package com.alivc.live.room;

import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.room.config.RoomConfig;
import com.alivc.live.room.listener.IAlivcAuthListener;
import com.alivc.live.room.model.AlivcPlayInfoList;
import com.alivc.live.room.model.AlivcPushInfoResult;

/**
 * （Abstract类）直播间会话，实现 {@link RoomSession}
 */
public abstract class AlivcRoomSessionBase implements RoomSession{

    /**
     * 初始化会话
     * @param accessToken 授权token
     * @param roomConfig 会话配置
     */
    public abstract void init(String accessToken, RoomConfig roomConfig);

    /**
     * 设置相关状态改变的监听器
     * @param listener 监听回调
     */
    public abstract void setNotifyListener(IAlivcAuthListener listener);
    /**
     * 获取播放地址相关的信息
     * @param accessToken 授权token
     * @param listener 回调
     */
    public abstract void getPlayInfo(String accessToken, IAlivcCallback<AlivcPlayInfoList, AlivcCommonError> listener);

    /**
     * 获取推流地址相关的信息
     * @param accessToken 授权token
     * @param listener 回调
     */
    public abstract void getPushInfo(String accessToken, IAlivcCallback<AlivcPushInfoResult, AlivcCommonError> listener);


    /**
     * 上麦
     * @param callback 回调函数
     */
    public abstract void upMic(IAlivcCallback<AlivcCommonSuccess , AlivcCommonError> callback);

    /**
     * 下麦
     * @param callback 回调函数
     */
    public abstract void downMic(IAlivcCallback<AlivcCommonSuccess , AlivcCommonError> callback);

}
