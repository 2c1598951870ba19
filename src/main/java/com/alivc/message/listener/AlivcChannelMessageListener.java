/*
 * Callback contract for a message channel: rejected or expired tokens, failed topic subscriptions,
 * connection state changes and incoming messages.
 */
package com.alivc.message.listener;

import com.alivc.message.BaseMessage;
import com.alivc.message.ConnectionState;

public interface AlivcChannelMessageListener {
    void onNotifyIllegalToken(String token);

    void onNotifyTokenOutofDate();

    void onSubscribeTopicError(String token, String[] topics);

    void onChannelStateChange(ConnectionState state);

    void onReceiveMessage(BaseMessage message);
}
