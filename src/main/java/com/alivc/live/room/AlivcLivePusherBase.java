package com.alivc.live.room;

import android.content.Context;

import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.base.IAlivcErrorListener;
import com.alivc.live.pusher.AlivcLivePushStats;
import com.alivc.live.room.config.PusherConfig;
import com.alivc.live.room.listener.IAlivcConnectionListener;
import com.alivc.live.room.model.AlivcLiveScalingMode;

/**
 * （Abstract类）推流器，实现 {@link LivePusher}
 */
public abstract class AlivcLivePusherBase implements LivePusher {

    /**
     * 初始化接口
     * 把外部用户传入的上下文和配置传入推流器，用于初始化
     *
     * @param context 用于传递android的context上下文
     * @param config  初始化所需要的配置
     */
    public abstract void init(Context context, PusherConfig config);

    /**
     * 设置错误监听回调
     *
     * @param errorListener 错误回调
     */
    public abstract void setErrorListener(IAlivcErrorListener errorListener);

    /**
     * 设置网络监听
     *
     * @param networkListener 网络回调
     */
    public abstract void setNetworkListener(IAlivcConnectionListener networkListener);

    /**
     * 设置推流地址
     *
     * @param pushUrl 推流地址
     */
    public abstract void setPushUrl(String pushUrl);

    /**
     * 启动推流
     *
     * @param callback 回调函数
     */
    public abstract void startPush(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback);

    /**
     * 停止推流
     *
     * @param callback 回调函数
     */
    public abstract void stopPush(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback);

    /**
     * 设置预览展示模式。
     *
     * @param mode 预览展示模式
     */
    public abstract void setPreviewMode(AlivcLiveScalingMode mode);

    /**
     * 获取推流器状态信息。
     *
     * @return 推流器状态信息
     */
    public abstract AlivcLivePushStats getPushStatus();
}
