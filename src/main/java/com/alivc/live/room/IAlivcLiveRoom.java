package com.alivc.live.room;

import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.room.listener.IAlivcLiveRoomNotifyListener;
import com.alivc.live.room.listener.IAlivcNetworkListener;
import com.alivc.live.room.model.AlivcPlayInfo;

/**
 * AlivcLiveRoom向外提供的接口能力，包括拉流、推流以及会话等接口
 */
public interface IAlivcLiveRoom extends LivePlayer, LivePusher, RoomSession {

    /**
     * 设置网络相关状态改变的监听器
     * @param listener 监听回调
     */
    void setNetworkListener(IAlivcNetworkListener listener);

    /**
     * 设置直播间状态改变的监听器
     * @param listener 监听回调
     */
    void setLiveRoomNotifyListener(IAlivcLiveRoomNotifyListener listener);

    /**
     * 获取播放地址相关的信息
     * @param listener 回调
     */
    void getPlayUrlInfo(IAlivcCallback<AlivcPlayInfo, AlivcCommonError> listener);

}
