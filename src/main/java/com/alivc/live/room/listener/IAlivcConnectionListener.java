package com.alivc.live.room.listener;

/**
 * Also declares the three reconnect callbacks with the same signatures as IAlivcReconnectListener.
 */
public interface IAlivcConnectionListener {
    /**
     * 连接失败回调
     * @param obj 内调用对象
     */
    void onConnectFail(Object obj);

    /**
     * 连接断开回调
     * @param obj 内调用对象
     */
    void onConnectionLost(Object obj);

    /**
     * 直播网络不佳回调
     * @param obj 内调用对象
     */
    void onNetworkPoor(Object obj);

    /**
     * 直播连接恢复回调
     * @param obj 内调用对象
     */
    void onNetworkRecovery(Object obj);

    /**
     * 推流URL鉴权过期回调
     * @param obj 内调用对象
     * @return 新的推流URL
     */
    String onPushURLAuthenticationOverdue(Object obj);

    /**
     * 发送数据超时回调
     * @param obj 内调用对象
     */
    void onSendDataTimeout(Object obj);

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
