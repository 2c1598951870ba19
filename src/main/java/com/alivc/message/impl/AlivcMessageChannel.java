/*
 * Publishes and receives one room's messages over AlivcImmediateMsgManager, whose MqttMessage
 * payloads show an MQTT transport. The constructor builds the room's topic names and hands the
 * listen set and a listener to the manager. createChannel starts listening and reports success
 * once subscription succeeds. sendMessage turns a BaseMessage into JSON, picks a topic through
 * MessageRouting, and keeps the caller's callback under the id the manager returns until that id's
 * outcome arrives. Arriving payloads are parsed into AlivcMessage, filtered for repeated TokenIds
 * and passed, like state and token events, to the channel listener.
 */
package com.alivc.message.impl;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alivc.im.AlivcImmediateMsgManager;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.message.BaseChannelConfig;
import com.alivc.message.BaseMessage;
import com.alivc.message.ConnectionState;
import com.alivc.message.constant.MessageRouting;
import com.alivc.message.listener.AlivcChannelMessageListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

/**
 * implements alivc message channel . current as IM Channel.
 */
public class AlivcMessageChannel {

    private AlivcImmediateMsgManager mMsgManager;
    /**
     * Maps a message id to its callback; an entry is removed when its send succeeds or fails.
     * Guarded by itself, as the outcome may come back before sendMessage has stored the callback.
     */
    private Map<String, IAlivcCallback> mSendMsgCallbacks = new HashMap<String, IAlivcCallback>();

    /**
     * Held until subscription succeeds or startListener throws, then cleared, so it fires at most
     * once per createChannel.
     */
    private IAlivcCallback mConnectCallback;
    private IAlivcCallback mDisconnectCallback;
    private AlivcChannelMessageListener mMessageChannelNotifyListener;
    private Set<String> mImListenTopics = new HashSet<String>();
    private Set<String> mImSendTopics = new HashSet<String>();




    // Now must has following topics for IM Channel.
    private String mImGeneralTopic;
    private String mImPubTopic;
    private String mImClientTopic;

    /**
     * Recent TokenIds used to drop repeats; the set is kept small by the clearing in
     * onNotifyMessageArrived.
     */
    private Set<String> mRecvedMsgIds = new HashSet<String>();

    /**
     * The listener is stored before the null check. The cast fails with ClassCastException for any
     * config that is not an AlivcChannelConfig.
     */
    public AlivcMessageChannel(BaseChannelConfig msgConfig,AlivcChannelMessageListener  channelListener) {
        mMessageChannelNotifyListener = channelListener;
        if (null == msgConfig) {
            throw new IllegalArgumentException("channel config can not be null");
        }

        AlivcChannelConfig channelConfig = (AlivcChannelConfig)msgConfig;

        // Topics must exist before setIMListeners, which is handed the filled listen set.
        generateTopics(channelConfig.appId, channelConfig.roomId, channelConfig.clientId);

        mMsgManager = new AlivcImmediateMsgManager(channelConfig.imToken, channelConfig.authExtra, channelConfig.clientId);
        mMsgManager.setIMListeners(mImListenTopics, mMqttListener);

    }

    /**
     * With appId "a", roomId "r" and clientId "c": publish topic "a-MsgPub/r", general topic
     * "a/r/general" and client topic "a-Client/r". The listen set gets "a-MsgRecv/r",
     * "a/r/general", "a-Server/r", "a-Client/r" and "a-Server/p2p/c". A null clientId leaves out
     * only the p2p topic.
     */
    private void generateTopics(String appId, String roomId, String clientId) {
        synchronized (this) {
            mImListenTopics.clear();
            mImSendTopics.clear();
            mImPubTopic = appId + "-MsgPub/" + roomId;
            mImGeneralTopic = appId + "/" + roomId + "/general";
            mImClientTopic = appId + "-Client/" + roomId;

            mImListenTopics.add(appId + "-MsgRecv/" + roomId);
            mImListenTopics.add(mImGeneralTopic);
            mImListenTopics.add(appId + "-Server/" + roomId);
            mImListenTopics.add(mImClientTopic);

            mImSendTopics.add(mImPubTopic);
            mImSendTopics.add(mImGeneralTopic);
            mImSendTopics.add(mImClientTopic);

            if (null != clientId) {
                mImListenTopics.add(appId + "-Server/p2p/" + clientId);
            }
        }

    }


    /**
     * The callback is stored before starting, so a subscribe success reported by the manager can
     * find it. If startListener throws, the callback gets ALIVC_ERROR_IM_CONNECT_FAIL with the
     * exception message.
     */
    public void createChannel(final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> connectCallback) {
        mConnectCallback = connectCallback;
        if (null != mMsgManager) {
            try {
                mMsgManager.startListener();
            } catch (Exception e) {
                e.printStackTrace();
                mConnectCallback = null;
                if (connectCallback != null) {
                    connectCallback.onFailure(new AlivcCommonError(AlivcCommonError.ALIVC_ERROR_IM_CONNECT_FAIL, e.getMessage()));
                }
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    public void destroyChannel(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> disconnectCallback) {
        // Read when the task finishes, so a second call before then replaces the first callback.
        mDisconnectCallback = disconnectCallback;
        // Stopping may block, so it runs off the calling thread; the callback hears of it after.
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (null != mMsgManager) {
                    mMsgManager.stopListener();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (null != mDisconnectCallback) {
                    // Success is reported whatever stopListener did, on the thread that runs
                    // AsyncTask's onPostExecute.
                    mDisconnectCallback.onSuccess(null);
                }
                mDisconnectCallback = null;
            }
        }.execute();
        // Runs on the calling thread right away, while the stop may still be in progress.
        mRecvedMsgIds.clear();

    }

    public void refreshToken(String token) {
        try {
            // Those two exception types are printed and dropped, so the caller gets no sign of a
            // rejected token.
            mMsgManager.refreshToken(token);
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(BaseMessage message, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> sendMsgCallback) {
        // A null message is ignored and its callback is never called.
        if (null != message) {

            JSONObject eventObj = null;
            try {
                eventObj = new JSONObject();
                // Produces, for example, {"Event":"chat","Timestamp":...,"Data":{"Content":...}}.
                // With org.json, a null timeStamp or content leaves its key out.
                eventObj.put("Event", message.msgType.getMsgName());
                eventObj.put("Timestamp", message.timeStamp);
                JSONObject dataObj = new JSONObject();
                dataObj.put("Content", message.content);
                eventObj.put("Data", dataObj);
            } catch (Exception e) {

            }
            // The route comes from MessageRouting and names one of this room's topics; it is null
            // when the name is not mapped.
            String route = MessageRouting.getEventTopic(message.msgType.getMsgName());
            // MSG_CHAT gives "chat", then "MsgPub", then the room's publish topic. MSG_LIKE gives
            // "dig", then "general", then the general topic. Any other route gives a null topic.
            String topic = "general".equals(route) ? mImGeneralTopic : "MsgPub".equals(route) ? mImPubTopic : null;
            synchronized (mSendMsgCallbacks) {
                String messageId = mMsgManager.sendMessage(topic, message.msgType.getMsgPriority(), eventObj.toString());
                // A null sendMsgCallback is stored as well, and the outcome handlers then skip it.
                // If the manager returns an id already present, the older callback is replaced and
                // never called.
                mSendMsgCallbacks.put(messageId, sendMsgCallback);
            }
        }
    }

    /**
     * Given to the manager in the constructor; its methods turn manager events into listener calls
     * and callback results.
     */
    private AlivcImmediateMsgManager.MqttListener mMqttListener = new AlivcImmediateMsgManager.MqttListener() {

        @Override
        public void onNotifyCommonError(String token, String reason) {
        }

        @Override
        public void onNotifyConnectionLost(String token, String reason) {
            if (null != mMessageChannelNotifyListener) {
                // The token and reason are dropped; the center turns this into onConnectionLost.
                mMessageChannelNotifyListener.onChannelStateChange(ConnectionState.DISCONNECTED);
            }
        }

        @Override
        public void onNotifyConnectSuc() {

        }

        @Override
        public void onNotifyIllegalToken(String token) {
            if (null != mMessageChannelNotifyListener) {
                mMessageChannelNotifyListener.onNotifyIllegalToken(token);
            }
        }

        // Payloads are decoded as UTF-8, which every Java platform supports, and empty payloads
        // are dropped.
        @Override
        public void onNotifyMessageArrived(String topic, MqttMessage mqttMessage) {
            String imMessage = null;
            try {
                imMessage = new String(mqttMessage.getPayload(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            if (TextUtils.isEmpty(imMessage)) {
                return;
            }
            BaseMessage alivcMessage = new AlivcMessage();
            // A payload that is not JSON leaves event and content null, and the message is still
            // passed on below.
            try {
                JSONObject jb = new JSONObject(imMessage);
                alivcMessage.event = jb.optString("Event");
                // optString turns a nested object into text, so {"Data":{"Content":"hi"}} gives
                // content {"Content":"hi"}.
                alivcMessage.content = jb.optString("Data");
                String msgId = jb.optString("TokenId");

                // Messages with no TokenId have the key "" and are never taken for duplicates.
                if (!msgId.isEmpty() && mRecvedMsgIds.contains(msgId)) {// filter the duplicate message

                    return;
                }
                // When 21 ids are stored, the next message clears the set before adding its own
                // id, so a repeat of an older id then passes.
                if (mRecvedMsgIds.size() > 20) {
                    mRecvedMsgIds.clear();
                }
                mRecvedMsgIds.add(msgId);
            } catch (Exception ex) {

            }
            if (null != mMessageChannelNotifyListener) {
                mMessageChannelNotifyListener.onReceiveMessage(alivcMessage);
            }
        }

        @Override
        public void onNotifyTokenOutofDate() {
            if (null != mMessageChannelNotifyListener) {
                mMessageChannelNotifyListener.onNotifyTokenOutofDate();
            }
        }

        @Override
        public void onNotifyUploadTokenSuc() {
        }

        @Override
        public void onSubscribeTopicError(String token, String[] topics) {

            if (null != mMessageChannelNotifyListener) {
                mMessageChannelNotifyListener.onSubscribeTopicError(token, topics);
            }
        }

        @Override
        public void onNotifySubscribeSuc() {
            // Subscription success is what counts as connected: the connect callback fires once,
            // then the CONNECTED state is reported.
            if (null != mConnectCallback) {
                mConnectCallback.onSuccess(null);
            }
            mConnectCallback = null;
            if (null != mMessageChannelNotifyListener) {
                mMessageChannelNotifyListener.onChannelStateChange(ConnectionState.CONNECTED);
            }
        }

        @Override
        public void onNotifySendMessageSuc(String messageId) {
            // Unknown ids, and ids whose stored callback is null, are ignored.
            synchronized (mSendMsgCallbacks) {
                if (mSendMsgCallbacks.size() > 0) {
                    IAlivcCallback callback = mSendMsgCallbacks.get(messageId);
                    if (callback != null) {
                        IAlivcCallback alivcCallback = mSendMsgCallbacks.remove(messageId);
                        alivcCallback.onSuccess(null);

                    }
                }
            }
        }

        @Override
        public void onNotifySendMessageFail(String messageId, String reason) {
            synchronized (mSendMsgCallbacks) {
                if (mSendMsgCallbacks.size() > 0) {
                    IAlivcCallback callback = mSendMsgCallbacks.remove(messageId);
                    if (callback != null) {
                        // Send failures use the same error code as connection failures; only the
                        // reason text tells them apart.
                        callback.onFailure(new AlivcCommonError(AlivcCommonError.ALIVC_ERROR_IM_CONNECT_FAIL, reason));
                    }
                }
            }
        }
    };

}
