/*
 * Callbacks for rejected or expired tokens, failed topic subscriptions and lost connections.
 */
package com.alivc.message.listener;

public interface IAlivcMessageCenterNotifyListener {

    void onNotifyIllegalToken(String token);

    void onNotifyTokenOutofDate();

    void onSubscribeTopicError(String token, String[] topics);

    void onConnectionLost();
}
