package com.alivc.live.room;

import android.content.Context;

import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.base.IAlivcErrorListener;
import com.alivc.live.room.config.PlayerConfig;
import com.alivc.live.room.constants.AlivcPlayerState;
import com.alivc.live.room.listener.IAlivcReconnectListener;

/**
 * （Abstract类）拉流器
 */
public abstract class AlivcLivePlayerBase implements LivePlayer {
    /**
     * Plain field with no synchronization; the base class only stores it and never sets it itself.
     * It stays 0 until setStartPlayActTime is called.
     */
    private long mStartPlayActTime; // 开始播放操作的时间

    /**
     * 初始化拉流器
     * @param context 上下文
     * @param playerConfig 拉流配置
     */
    public abstract void init(Context context, PlayerConfig playerConfig);

    /**
     * 设置播放URL
     * @param playUrl 播放地址
     * @param playType 拉流类型
     */
    public abstract void setPlayUrl(String playUrl, String playType);

    /**
     * 启动播放
     * @param callback 回调函数
     */
    public abstract void startPlay(IAlivcCallback<LivePlayer, AlivcCommonError> callback);

    /**
     * 停止播放
     * @param callback 回调函数
     */
    public abstract void stopPlay(IAlivcCallback<LivePlayer, AlivcCommonError> callback);

    /**
     * 获取拉流状态
     * @return 拉流状态
     */
    public abstract AlivcPlayerState getPlayerState();

    /**
     * 重置拉流器
     */
    public abstract void reset();

    /**
     * 获取拉流地址过期时间
     * @return 过期时间
     */
    public abstract String getPlayUrlExpireTime();

    /**
     * 设置错误监听回调
     * @param listener 错误信息回调
     */
    public abstract void setErrorListener(IAlivcErrorListener<AlivcLivePlayerBase> listener);


    /**
     * 设置网络监听
     * @param listener 网络回调
     */
    public abstract void setNetworkListener(IAlivcReconnectListener listener);

    /**
     * Returns 0 if no start time has been recorded yet, so callers measuring elapsed time should
     * treat 0 as "not started".
     */
    public long getStartPlayActTime() {
        return mStartPlayActTime;
    }

    /**
     * Only stores the value; the unit and clock source are up to the caller, and later
     * elapsed-time math must use the same clock.
     */
    public void setStartPlayActTime(long mStartPlayActTime) {
        this.mStartPlayActTime = mStartPlayActTime;
    }
}
