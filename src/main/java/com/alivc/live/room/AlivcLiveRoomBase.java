package com.alivc.live.room;

import android.content.Context;

import com.alivc.live.base.IAlivcErrorListener;
import com.alivc.live.room.config.AlivcLiveRoomConfig;

/**
 * （Abstract类）直播间管理器，实现 {@link IAlivcLiveRoom}
 */
public abstract class AlivcLiveRoomBase implements IAlivcLiveRoom {
    /**
     * 初始化LiveRoom
     * @param config 直播间配置
     */
    public abstract void init(Context context, String appId, AlivcLiveRoomConfig config);

    /**
     * 设置错误监听回调
     * @param listener 错误监听回调
     */
    public abstract void setErrorRoomListener(IAlivcErrorListener listener);

}
