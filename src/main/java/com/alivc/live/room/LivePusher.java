package com.alivc.live.room;

import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcBase;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.room.constants.AlivcResolutionMode;
import com.alivc.live.room.listener.IAlivcPusherNotifyListener;
import com.alivc.live.room.view.AlivcSurfaceView;

/**
 * (Interface) Responsible for interface control of pusher flow.
 */
public interface LivePusher extends IAlivcBase,BeautyControl,CameraControl,MuteControl {

    /**
     * 开启预览，并且将其显示在{@link LivePusher#setLocalView(AlivcSurfaceView)} 设置的View中。
     *
     * @param callback  回调函数
     */
    void startPreview(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback);

    /**
     * 停止预览。
     *
     */
    void stopPreview();

    /**
     * 重新连接
     * @param callback 回调
     */
    void reconnect(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback);


    /**
     * 用于切换推流分辨率
     *
     * @param resolutionMode resolutionMode表示目标分辨率，见枚举{@link AlivcResolutionMode}。
     */
    void changePushResolutionMode(AlivcResolutionMode resolutionMode);

    /**
     * 设置本地预览视频的显示View。
     *
     * @param localView 本地预览view
     */
    void setLocalView(AlivcSurfaceView localView);

    /**
     * 设置用于推流中的一些回调接口
     *
     * @param listener 推流逻辑事件的回调接口
     */
    void setPusherNotifyListener(IAlivcPusherNotifyListener listener);
}
