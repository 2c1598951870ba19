/*
 * Three callbacks marking the start of a reconnect attempt and its success or failure.
 */
package com.alivc.live.room.listener;

public interface IAlivcReconnectListener {
    /**
     * 开始重连回调
     */
    void onReconnectStart();

    /**
     * 重连成功回调
     */
    void onReconnectSucceed();

    /**
     * 重连失败回调
     */
    void onReconnectFail();
}
