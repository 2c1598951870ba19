package com.alivc.live.room.interactive;

import android.content.Context;

import com.alivc.live.base.IAlivcErrorListener;
import com.alivc.live.room.interactive.config.AlivcInteractiveLiveRoomConfig;
import com.alivc.live.room.interactive.config.AlivcLiveRegion;

/**
 * Room contract that adds error listening, context-based init and push region selection on top of
 * the widget and live room interfaces.
 */
public abstract class InteractiveLiveRoomBase implements InteractiveLiveRoomWidget {


    /**
     * 设置错误监听器
     *
     * @param listener 错误监听器
     */
    public abstract void setErrorListener(IAlivcErrorListener listener);

    /**
     * 初始化互动直播房间
     *
     * @param context     上下文
     * @param appId       应用 Id
     * @param roomConfig  互动直播房间配置
     */
    public abstract void init(Context context, String appId, AlivcInteractiveLiveRoomConfig roomConfig);

    /**
     * 设置推流地址区域
     *
     * @param region 推流区域
     */
    public abstract void setAlivcLiveRegion(AlivcLiveRegion region);

}
