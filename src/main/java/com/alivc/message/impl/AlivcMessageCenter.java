/*
 * Front end for one room's IM connection. The constructor checks the settings and builds an
 * AlivcMessageChannel with itself as that channel's listener. The connect, send, token-refresh and
 * disconnect calls pass straight through to the channel. Received messages come back through
 * onReceiveMessage and go to each registered delegate whose type list holds the message's event
 * name. State changes update the status code, and connection loss, subscription errors and token
 * problems are passed on to the notify listener when one is set.
 */
package com.alivc.message.impl;

import android.text.TextUtils;

import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.log.AlivcLog;
import com.alivc.message.AlivcBaseMessageDelegate;
import com.alivc.message.BaseMessage;
import com.alivc.message.ConnectionState;
import com.alivc.message.MessageDelegateHolder;
import com.alivc.message.listener.AlivcChannelMessageListener;
import com.alivc.message.listener.IAlivcMessageCenterNotifyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches messages received on the IM channel to the registered delegates
 * and forwards channel state notifications to the notify listener.
 */
public class AlivcMessageCenter implements MessageDelegateHolder, AlivcChannelMessageListener {
    private static String TAG = AlivcMessageCenter.class.getSimpleName();

    private List<AlivcBaseMessageDelegate> mMessageDelegates;
    private AlivcMessageChannel mMessageChannel;

    /**
     * Holds a ConnectionState code: 3 until the channel first reports a state, then 1 or 2.
     */
    private int mCenterStatus = ConnectionState.UNKONW.code;//default is unkown

    /**
     * Every forward checks for null, so events that arrive before setNotifyListener are only
     * logged.
     */
    private IAlivcMessageCenterNotifyListener mMsgCenterListener = null;


    /**
     * Throws IllegalArgumentException when imToken, appId, roomId or clientId is null or empty;
     * authExtra may be empty or null.
     */
    public AlivcMessageCenter(String imToken, String appId, String roomId, String clientId, String authExtra) {
        mMessageDelegates = new ArrayList<AlivcBaseMessageDelegate>();
        AlivcChannelConfig channelConfig = new AlivcChannelConfig();

        if (TextUtils.isEmpty(imToken)) {
            throw new IllegalArgumentException("imToken can not be null");
        }
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId can not be null");
        }
        if (TextUtils.isEmpty(roomId)) {
            throw new IllegalArgumentException("roomId can not be null");
        }
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("clientId can not be null");
        }
        channelConfig.imToken = imToken;
        channelConfig.authExtra = authExtra;
        channelConfig.clientId = clientId;
        channelConfig.roomId = roomId;
        channelConfig.appId = appId;
        // Passing this makes the channel's received messages and state events come back to the
        // methods below.
        mMessageChannel = new AlivcMessageChannel(channelConfig, this);
    }

    public void registerChannelClass(Class<? extends Object> channleClazz) {

    }

    @Override
    public void addMessageDelegate(AlivcBaseMessageDelegate delegate) {
        // Duplicates are kept, so a delegate added twice receives each matching message twice.
        if (mMessageDelegates != null) {
            mMessageDelegates.add(delegate);
        }
    }

    public void createChannel(final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> connectCallback) {
        AlivcLog.d(TAG, "createChannel");
        mMessageChannel.createChannel(connectCallback);
    }


    /**
     * The channel stops its manager on a background task, so the delegates are cleared here before
     * the disconnect callback runs. Delegates must be added again to receive messages after a
     * later createChannel.
     */
    public void destroyChannel(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> disconnectCallback) {
        AlivcLog.d(TAG, "destroyChannel");
        mMessageChannel.destroyChannel(disconnectCallback);
        if (mMessageDelegates != null) {
            mMessageDelegates.clear();
        }

    }

    public int getStatus() {
        return mCenterStatus;
    }


    @Override
    public void onReceiveMessage(BaseMessage message) {
        // Adding or removing delegates from inside dispatchMessage changes this list during the
        // loop, and ArrayList's iterator rejects that with ConcurrentModificationException.
        for (AlivcBaseMessageDelegate delegate : mMessageDelegates) {
            // Matching is exact and case-sensitive: a message whose event is "chat" reaches only
            // delegates listing "chat". A delegate returning null gets nothing.
            if (delegate.getMessageTypes() != null && delegate.getMessageTypes().contains(message.event)) {
                delegate.dispatchMessage(message);
            }
        }

    }

    @Override
    public void removeMessageDelegate(AlivcBaseMessageDelegate messageDelegate) {
        mMessageDelegates.remove(messageDelegate);
    }

    public void refreshToken(String token) {
        if (null != mMessageChannel) {
            mMessageChannel.refreshToken(token);
        }

    }


    /**
     * The message needs msgType set, because the channel reads its name and priority. The callback
     * fires when the manager reports the outcome for the returned message id.
     */
    public void sendMessage(BaseMessage message, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> sendMsgCallback) {
        mMessageChannel.sendMessage(message, sendMsgCallback);
    }


    @Override
    public void onChannelStateChange(ConnectionState connectionState) {
        AlivcLog.w(TAG, "onChannelStateChange " + connectionState);
        // The code is stored for every state, but only DISCONNECTED is passed on; CONNECTED just
        // updates getStatus.
        mCenterStatus = connectionState.code;
        if (connectionState.equals(ConnectionState.DISCONNECTED)) {
            AlivcLog.w(TAG, "onConnectionLost");
            if (null != mMsgCenterListener) {
                mMsgCenterListener.onConnectionLost();
            }
        }


    }

    @Override
    public void onSubscribeTopicError(String token, String[] topics) {
        AlivcLog.e(TAG, "onSubscribeTopicError "+token);
        if (null != mMsgCenterListener) {
            mMsgCenterListener.onSubscribeTopicError(token, topics);
        }
    }




    @Override
    public void onNotifyIllegalToken(String token) {
        AlivcLog.e(TAG, "onNotifyIllegalToken "+token);
        if (null != mMsgCenterListener) {
            mMsgCenterListener.onNotifyIllegalToken(token);
        }
    }

    @Override
    public void onNotifyTokenOutofDate() {
        AlivcLog.e(TAG, "onNotifyTokenOutofDate");
        if (null != mMsgCenterListener) {
            mMsgCenterListener.onNotifyTokenOutofDate();
        }
    }


    /**
     * A null listener stops all forwarding.
     */
    public void setNotifyListener(IAlivcMessageCenterNotifyListener listener) {
        mMsgCenterListener = listener;
    }


}
