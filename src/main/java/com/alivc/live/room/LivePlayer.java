package com.alivc.live.room;

import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcBase;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.room.listener.IAlivcPlayerNotifyListener;
import com.alivc.live.room.model.AlivcLiveScalingMode;
import com.alivc.live.room.view.AlivcSurfaceView;

/**
 * (Interface) Responsible interface for pulling flow.
 */
public interface LivePlayer extends IAlivcBase {

    /**
     * 重连
     * @param callback 回调
     */
    void reconnect(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback);

    /**
     * 设置显示远端视频的AlivcSurfaceView
     * @param uid userId
     * @param surfaceView 远程视频流预览
     */
    void setRemoteView(String uid, AlivcSurfaceView surfaceView);


    /**
     * 设置播放画面的显示模式。
     * @param scalingMode  画面显示样式选项见{@link AlivcLiveScalingMode}
     */
    void setScalingMode(AlivcLiveScalingMode scalingMode);

    /**
     * 设置是否为静音
     * @param mute 设置是否静音信息
     */
    void setMute(boolean mute);

    /**
     * 设置拉流播放器的回调。通知拉流逻辑层面的事件回调。
     * @param listener 监听回调
     */
    void setPlayerNotifyListener(IAlivcPlayerNotifyListener listener);
}
