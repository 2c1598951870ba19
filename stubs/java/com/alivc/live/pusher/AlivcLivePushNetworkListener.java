// Stands in for the Aliyun live push SDK's AlivcLivePushNetworkListener (not served by any registry).
package com.alivc.live.pusher;

/**
 * Connection events of an AlivcLivePusher's RTMP push.
 */
public interface AlivcLivePushNetworkListener {

    void onConnectFail(AlivcLivePusher pusher);

    void onSendMessage(AlivcLivePusher pusher);

    void onConnectionLost(AlivcLivePusher pusher);

    void onNetworkPoor(AlivcLivePusher pusher);

    void onNetworkRecovery(AlivcLivePusher pusher);

    /**
     * The push URL's authentication has expired; returns a fresh URL, or null for none.
     */
    String onPushURLAuthenticationOverdue(AlivcLivePusher pusher);

    void onReconnectFail(AlivcLivePusher pusher);

    void onReconnectStart(AlivcLivePusher pusher);

    void onReconnectSucceed(AlivcLivePusher pusher);

    void onSendDataTimeout(AlivcLivePusher pusher);
}
