/*
 * Callbacks from a stream pusher. The bitrate and frame-rate adaptation callbacks report a current
 * and a target value, and the dropped-frame callback reports the counts before and after. The
 * first-preview callback passes a generic object, while the push lifecycle callbacks (start,
 * pause, resume, restart, stop) pass the AlivcLivePusher itself.
 */
package com.alivc.live.room.listener;

import com.alivc.live.pusher.AlivcLivePusher;

public interface IAlivcPusherNotifyListener {

    //码率自适应回调
    void onAdjustBitRate(Object o, int currentVideoBitrate, int targetVideoBitrate);

    //帧率自适应回调
    void onAdjustFps(Object o, int currentFps, int targetFps);

    //丢帧回调
    void onDropFrame(Object o, int countBef, int countAft);

    //预览第一帧回调
    void onFirstFramePreviewed(Object o);

    //暂停推流回调
    void onPushPauesed(AlivcLivePusher alivcLivePusher);

    //重新开始推流回调
    void onPushRestarted(AlivcLivePusher alivcLivePusher);

    //暂停后恢复推流回调
    void onPushResumed(AlivcLivePusher alivcLivePusher);

    //开始推流回调
    void onPushStarted(AlivcLivePusher alivcLivePusher);

    //停止推流回调
    void onPushStoped(AlivcLivePusher alivcLivePusher);
}
