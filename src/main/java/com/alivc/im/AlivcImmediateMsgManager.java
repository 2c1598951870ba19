/*
 * Wraps a Paho MqttClient as a messaging session. The constructor fixes the token, group and
 * client id, setIMListeners supplies the topics and the listener, and startListener connects.
 * Setup then runs through callbacks: connectComplete publishes the token, the completed upload
 * triggers subscription on the executor, and only a successful subscribe sets RUNNING, which
 * sendMessage requires. The connection status is shared by caller, Paho callback and executor
 * threads, and it decides how token-invalid notices are reported. Arrived messages, expiry notices
 * and send results reach the listener either from Paho's callback thread or from the executor
 * pool.
 */
package com.alivc.im;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class AlivcImmediateMsgManager {

    private static String TAG = "AlivcImmediateMsgManager";

    /**
     * Callbacks arrive from Paho's callback thread or from the executor pool, so implementations
     * should not assume any particular thread.
     */
    public interface MqttListener {

        /**
         * token过期或者非法
         */
        void onNotifyIllegalToken(String token);

        /**
         * mqtt网络断开
         */
        void onNotifyConnectionLost(String token, String reason);

        /**
         * 网络连接成功
         */
        void onNotifyConnectSuc();

        /**
         * 订阅topic成功
         */
        void onNotifySubscribeSuc();

        /**
         * 上传token成功
         */
        void onNotifyUploadTokenSuc();

        /**
         * 业务层订阅失败
         */
        void onSubscribeTopicError(String token ,String[] topicFilters);

        /**
         * token过期
         */
        void onNotifyTokenOutofDate();

        /**
         * 一般业务问题
         */
        void onNotifyCommonError(String token, String reason);

        /**
         * 消息到达通知
         */
        void onNotifyMessageArrived(String topic, MqttMessage mqttMessage);

        /**
         * 消息发送成功
         *
         */
        void onNotifySendMessageSuc(String mqttMessageId);

        /**
         * 消息发送失败
         *
         */
        void onNotifySendMessageFail(String mqttMessageId, String reason);

    }

    private static final String TYPE = "type";
    private static final String TOKEN = "token";
    /**
     * System topic that receives the JSON payload {token, type "RW"}, both on every connect and on
     * refreshToken.
     */
    private static final String UPLOAD_TOKEN = "$SYS/uploadToken";
    /**
     * Broker notice that rejects the token; how it is reported depends on the connection status
     * when it arrives.
     */
    private static final String TOKEN_INVALID = "$SYS/tokenInvalidNotice";
    /**
     * Broker notice whose JSON payload carries expireTime; it is forwarded to the listener as
     * onNotifyTokenOutofDate.
     */
    private static final String TOKEN_EXPIRE = "$SYS/tokenExpireNotice";

    /**
     * Static, so setEnvironment changes it for every instance, but only clients built by a later
     * startListener use the new value.
     */
    private static String broker = "tcp://im-broker.example";

    /**
     * Ten-thread pool created in the constructor; it runs publishes, subscription and listener
     * dispatch, and is shut down only in finalize.
     */
    private ScheduledExecutorService mExecutorService;
    private String mClientId = null;
    /**
     * 云通信groupId
     */
    private String mImGroupId = null;
    /**
     * 云通信鉴权token
     */
    private String mImToken = null;

    private MqttClient mMQTTClient = null;
    private IMConnectStatus mMQTTConnectionStatus = IMConnectStatus.IDLE;
    /**
     * Stays null until setIMListeners receives a non-empty set; startListener and reset read its
     * length, so setIMListeners must be called first.
     */
    private String[] mImFilterTopics;

    private MqttListener mImExternListener = null;

    /**
     * Applied as the client's timeToWait, which bounds each blocking Paho call, including the
     * delivery waits in sendMessage.
     */
    private static int DEFAULT_TIME_OUT_MS = 1000;

    /**
     * Counter for ids returned by sendMessage; the connect and subscribe steps also bump it, so
     * returned ids skip numbers and are not consecutive. Caller, Paho and executor threads bump it.
     */
    private AtomicInteger msgIdBase = new AtomicInteger();
    /**
     * Holds every id handed out and is never pruned. The outcome of a send is reported with this
     * id by the executor task that publishes it, since Paho numbers its own message ids apart.
     */
    private Set<Integer> sentMsgIds = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * 客户端参数
     */
    private boolean autoReconnect = true; //mqtt是否自动重连 默认true

    private int timeOutMs = DEFAULT_TIME_OUT_MS; // mqtt客户端连接超时时间

    /**
     * The numbers order the setup stages, and deliveryComplete compares them so that status only
     * moves forward to UPLOAD_TOKEN_SUC, never back from a later stage.
     */
    enum IMConnectStatus {

        IDLE(0),
        CONNECTION_LOST(1),
        CONNECTING(2),
        CONNECTED(3),
        UPLOAD_TOKEN_SUC(4),
        SUBSCRIBE_ING(5),
        RUNNING(6);

        private int status;

        IMConnectStatus(int status) {
            this.status = status;
        }

        int getStatus() {
            return status;
        }
    }

    /**
     * Uses shutdown rather than shutdownNow, so tasks already queued still run after the manager
     * is collected.
     */
    @Override
    protected void finalize() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    /**
     * Null or empty input keeps the current broker.
     */
    public static void setEnvironment(String environment) {
        if (environment != null && !"".equals(environment)) {
            broker = environment;
        }
    }

    /**
     * 创建IM消息管理器
     *
     * @param imToken           鉴权token
     * @param imGroupId         groupId
     * @param imClientId        clientId
     */
    public AlivcImmediateMsgManager(String imToken, String imGroupId, String imClientId) {

        mExecutorService = new ScheduledThreadPoolExecutor(10);

        if (imToken != null) {
            mImToken = imToken;
        }

        if (imGroupId != null) {
            mImGroupId = imGroupId;
        }

        mClientId = imClientId;

        // Without a groupId, the group is the part of the client id before "@@@", e.g. "g1@@@dev9"
        // gives "g1"; a client id with no separator is used whole.
        if (mImGroupId == null) {
            mImGroupId = imClientId.split("@@@")[0];
        }

        AlivcIMLogUtil.d(TAG, "[construct], groupId:" + mImGroupId + ", clientId:" + imClientId);
    }

    /**
     * Called from Paho's messageArrived. The two system notice topics are handled here, and every
     * other topic is passed on as an application message.
     */
    private void handleMessageArrived(final String topic,final MqttMessage mqttMessage) {

        // Status chooses the report: UPLOAD_TOKEN_SUC or SUBSCRIBE_ING gives a subscribe error,
        // CONNECTED an illegal token, and RUNNING an out-of-date token. In IDLE, CONNECTING or
        // CONNECTION_LOST the notice is dropped. These calls run directly on Paho's thread.
        if (topic.equals(TOKEN_INVALID)) {
            if (IMConnectStatus.UPLOAD_TOKEN_SUC.equals(mMQTTConnectionStatus) ||
                    (IMConnectStatus.SUBSCRIBE_ING.equals(mMQTTConnectionStatus) && mImExternListener != null)) {
                mImExternListener.onSubscribeTopicError(mImToken ,mImFilterTopics);
            } else if (IMConnectStatus.CONNECTED.equals(mMQTTConnectionStatus)) { // 业务鉴权
                if (mImExternListener != null) {
                    mImExternListener.onNotifyIllegalToken(mImToken);
                }
            } else if (IMConnectStatus.RUNNING.equals(mMQTTConnectionStatus)) {
                if (mImExternListener != null) {
                    mImExternListener.onNotifyTokenOutofDate();
                }
            }
        } else if (topic.equals(TOKEN_EXPIRE)) {
            // Decoded with the platform default charset.
            String payload = new String(mqttMessage.getPayload());
            try {
                JSONObject json = new JSONObject(payload);
                long expireTime = json.getLong("expireTime");
                // Positive once the token has already expired. The value is only logged, and a
                // malformed payload is ignored, so the notice is forwarded either way.
                long difference = System.currentTimeMillis() - expireTime;
                AlivcIMLogUtil.d(TAG, "Token expire remain :" + difference);
            } catch (Exception ex) {
            }

            if (mExecutorService != null && mImExternListener != null) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        mImExternListener.onNotifyTokenOutofDate();
                    }
                });
            }
        } else {
            if (mExecutorService != null && mImExternListener != null) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        mImExternListener.onNotifyMessageArrived(topic, mqttMessage);
                    }
                });
            }
        }
    }

    /**
     * Validates on the caller thread, then publishes the new token on the executor. The stored
     * token changes right away, before the publish result is known.
     */
    public void refreshToken(final String token) {
        if (token == null || "".equals(token)) {
            throw new IllegalArgumentException("Illegal token " + token);
        }

        if (token.equals(mImToken)) {
            throw new IllegalArgumentException("new token equals to the old one");
        }

        // A client exists only after startListener, so calling this before then throws.
        if (mMQTTClient == null) {
            throw new IllegalStateException("You should StartListener first");
        }

        AlivcIMLogUtil.d(TAG, "[refreshToken]");

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                String uploadToken = null;
                try {
                    JSONObject json = new JSONObject();
                    json.put(TOKEN, token);
                    json.put(TYPE, "RW");
                    uploadToken = json.toString();
                } catch (Exception ex) {
                }

                // QoS 1, matching the connect-time upload.
                MqttMessage msg = new MqttMessage(uploadToken.getBytes());
                msg.setQos(1);

                try {
                    // Blocks until delivery or timeToWait. A completed upload also reaches
                    // deliveryComplete, so the listener hears onNotifyUploadTokenSuc again, and
                    // the subscribe task sees RUNNING and skips subscribing.
                    mMQTTClient.publish(UPLOAD_TOKEN, msg);
                } catch (MqttException e) {
                    if (mImExternListener != null) {
                        // The error carries the new token, which is already stored by then.
                        mImExternListener.onNotifyCommonError(token, e.getMessage());
                    }

                    AlivcIMLogUtil.e(TAG, "[refreshToken], publish exception :" + e.getMessage());
                }
            }
        });

        mImToken = token;
    }


    /**
     * 网络断开，客户端主动重连MQTT服务端
     *
     */
    public void reset() throws MqttException{

        // Needs both startListener and setIMListeners to have run before.
        if (mMQTTClient == null || mImFilterTopics.length <=0 ) {
            throw new IllegalStateException("startListner and setIMListeners should be called first");
        }

        if (mMQTTClient.isConnected()) {
            try {
                mMQTTClient.reconnect();
            } catch (MqttException e) {
                AlivcIMLogUtil.e(TAG, "[reset], reconnect exception :" + e.getMessage());
                throw e;
            }
        } else {
            try {
                mMQTTClient.close();
                mMQTTClient = null;
                startListener();
            } catch (MqttException e) {
                AlivcIMLogUtil.e(TAG, "[reset], startListener exception :" + e.getMessage());
                throw e;
            } catch (IllegalArgumentException ex) {

            }
        }

    }

    /**
     * 发送广播消息，并返回消息id
     */
    public String sendMessage(final String topic, AlivcIMPriority msgQosLevel, final String content) {

        // Only RUNNING is accepted, so sends are refused during setup and after a lost connection
        // until subscription completes again.
        if (mMQTTConnectionStatus != IMConnectStatus.RUNNING) {
            throw new IllegalStateException("MQTT is not connected");
        }

        AlivcIMLogUtil.d(TAG, "[sendBroadCastingMessage]");

        // Encoded with the platform default charset.
        final MqttMessage message = new MqttMessage(content.getBytes());
        // QoS comes from the priority's number.
        message.setQos(msgQosLevel.getPriority());

        // The id is returned at once; the outcome comes back with this same id, failures via
        // onNotifySendMessageFail and success via onNotifySendMessageSuc.
        final int msgId = msgIdBase.incrementAndGet();
        sentMsgIds.add(msgId);

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AlivcIMLogUtil.d(TAG, "[sendBroadCastingMessage], publish topic:" + topic + ", message: " + message);
                    // Waits for the delivery as MqttClient.publish does; the token the topic hands
                    // back carries no topics, so deliveryComplete leaves this message to us.
                    mMQTTClient.getTopic(topic).publish(message).waitForCompletion(mMQTTClient.getTimeToWait());
                    // Runs on the executor thread once the broker has acknowledged delivery at the
                    // chosen QoS.
                    if (mImExternListener != null) {
                        mImExternListener.onNotifySendMessageSuc(String.valueOf(msgId));
                    }
                } catch (MqttException e) {
                    if (mImExternListener != null) {
                        mImExternListener.onNotifySendMessageFail(String.valueOf(msgId), e.getMessage());
                    }
                    AlivcIMLogUtil.d(TAG, "[sendBroadCastingMessage], publish exception:" + e.getMessage());
                }
            }
        });

        // Returned before the publish runs. On a fresh manager, the connect-time upload and the
        // subscribe step take 1 and 2, so the first send returns "3".
        return String.valueOf(msgId);
    }

    /**
     * 设置mqtt连接断开之后的自动重连行为
     *
     */
    public void setAutoReconnect(boolean auto) {
        // Read only when startListener builds connect options, so a change needs a new
        // startListener or reset to take effect.
        autoReconnect  = auto;
    }

    /**
     * 设置mqtt客户端连接超时时间
     *
     */
    public void setConnectTimeOut(int timeOutMs) {
        // Used as Paho's timeToWait for blocking calls, not as the connect option's connection
        // timeout, which is left at Paho's default.
        this.timeOutMs = timeOutMs;
    }

    /**
     * 设置订阅的topic和消息监听器
     *
     */
    public void setIMListeners(Set<String> imFilterTopics, MqttListener mqttListener) {

        // A null or empty set keeps the topics set before, while the listener is always replaced,
        // even with null.
        if (imFilterTopics != null && imFilterTopics.size() > 0) {
            mImFilterTopics =  imFilterTopics.toArray(new String[0]);
        }

        mImExternListener = mqttListener;
        AlivcIMLogUtil.d(TAG, "[setIMListeners], imFilterTopics :" + Arrays.toString(mImFilterTopics));
    }

    /**
     * 启动监听，连接并订阅指定mqtt消息通道
     *
     */
    public void startListener() {

        // Reads the topic array, so setIMListeners must already have supplied topics.
        if (mImFilterTopics.length <= 0) {
            throw new IllegalArgumentException("Should set Topic Filters");
        }
        AlivcIMLogUtil.d(TAG, "[startListener]");

        // Left all zeros, so every topic is subscribed at QoS 0.
        final int[] qos = new int[mImFilterTopics.length];

        // 使用内存保存消息
        MemoryPersistence persistence = new MemoryPersistence();

        try {
            // A new client with in-memory persistence is built on each call and replaces the
            // reference held before.
            mMQTTClient = new MqttClient(broker, mClientId, persistence);
            mMQTTClient.setTimeToWait(timeOutMs);
            MqttConnectOptions options = new MqttConnectOptions();
            // 支持设置多个server列表，mqtt会轮询尝试连接
            String[] serverURIs = {broker};
            // A single URI, so there is no failover list.
            options.setServerURIs(serverURIs);
            // 每次创建全新连接，不保存队列消息
            options.setCleanSession(true);
            // 心跳包，mqtt探活
            options.setKeepAliveInterval(90);
            // 自动重连
            options.setAutomaticReconnect(autoReconnect);
            // 设置MQTT回调函数
            mMQTTClient.setCallback(new MqttCallbackExtended() {
                // Fires on the first connect and on each automatic reconnect, restarting the
                // token-upload and subscription sequence each time.
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // 通知连接成功
                    mMQTTConnectionStatus = IMConnectStatus.CONNECTED;
                    AlivcIMLogUtil.d(TAG, "[startListener], connectComplete");

                    if (mImExternListener != null) {
                        mImExternListener.onNotifyConnectSuc();
                    }

                    String uploadToken = null;
                    try {
                        JSONObject json = new JSONObject();
                        json.put(TOKEN, mImToken);
                        json.put(TYPE, "RW");
                        uploadToken = json.toString();
                    } catch (Exception ex) {
                    }

                    MqttMessage uploadTokenMsg = new MqttMessage(uploadToken.getBytes());
                    uploadTokenMsg.setQos(1);
                    try {
                        // The value is discarded; the bump only advances the shared counter.
                        msgIdBase.incrementAndGet();
                        AlivcIMLogUtil.d(TAG, "[startListener], upload Token");
                        // Completion of this publish reaches deliveryComplete, which starts the
                        // subscription.
                        mMQTTClient.publish(UPLOAD_TOKEN, uploadTokenMsg);
                    } catch (MqttException e) {
                        if (mImExternListener != null) {
                            mImExternListener.onNotifyCommonError(mImToken, e.getMessage());
                        }

                        AlivcIMLogUtil.e(TAG, "[startListener], upload Token exception :" + e.getMessage());
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    if (mImExternListener != null) {
                        mImExternListener.onNotifyConnectionLost(mImToken, cause.getMessage());
                    }

                    AlivcIMLogUtil.e(TAG, "[connectionLost], exception :" + cause.getMessage());
                    mMQTTConnectionStatus = IMConnectStatus.CONNECTION_LOST;
                }


                @Override
                public void deliveryComplete(final IMqttDeliveryToken token) {
                    AlivcIMLogUtil.d(TAG, "[deliveryComplete], topic : " + Arrays.toString(token.getTopics()));
                    if (token.getTopics() == null || token.getTopics().length <= 0) {
                        return;
                    }

                    // Token upload completion starts subscription; any other completed token is
                    // matched against ids from sendMessage. sendMessage's own publishes carry no
                    // topics and end above: their task reports them with the id it returned.
                    if (!token.isComplete() && token.getTopics()[0].equals(UPLOAD_TOKEN) &&
                            mImExternListener != null) {
                        // An upload token that is not complete is reported as an illegal token,
                        // with no subscription attempt.
                        mImExternListener.onNotifyIllegalToken(mImToken);
                    } else if (token.isComplete() && token.getTopics()[0].equals(UPLOAD_TOKEN) &&
                            mImExternListener != null) {

                        // Example: after connectComplete the status is CONNECTED(3), which is
                        // below 4 and so becomes UPLOAD_TOKEN_SUC.
                        if (mMQTTConnectionStatus.getStatus() < IMConnectStatus.UPLOAD_TOKEN_SUC.getStatus()) {
                            mMQTTConnectionStatus = IMConnectStatus.UPLOAD_TOKEN_SUC;
                        }

                        if (mImExternListener != null) {
                            mImExternListener.onNotifyUploadTokenSuc();
                        }

                        // 向云通信订阅topic
                        mExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    msgIdBase.incrementAndGet();
                                    AlivcIMLogUtil.d(TAG, "[startListener], subscribe: " + Arrays.toString(mImFilterTopics));

                                    // Skips subscribing when already RUNNING, as when a refreshed
                                    // token completes, but SUBSCRIBE_ING and then RUNNING are
                                    // still set afterwards.
                                    if (!mMQTTConnectionStatus.equals(IMConnectStatus.RUNNING)) {

                                        mMQTTClient.subscribe(mImFilterTopics, qos);

                                        if (mImExternListener != null) {
                                            mImExternListener.onNotifySubscribeSuc();
                                        }
                                    }
                                    mMQTTConnectionStatus = IMConnectStatus.SUBSCRIBE_ING;
                                } catch (MqttException e) {
                                    if (mImExternListener != null ) {
                                        mImExternListener.onSubscribeTopicError(mImToken, mImFilterTopics);
                                    }

                                    AlivcIMLogUtil.d(TAG, "[startListener], subscribe exception: " + e.getMessage());
                                    // Returns without setting RUNNING, so the status stays at its
                                    // earlier stage and sends remain refused.
                                    return;
                                }
                                mMQTTConnectionStatus = IMConnectStatus.RUNNING;
                            }
                        });
                    } else if (sentMsgIds.contains(token.getMessageId()) && mImExternListener != null) {
                        if (!token.isComplete()) {
                            String reason = token.getException() != null ? token.getException().getMessage() : "";
                            mImExternListener.onNotifySendMessageFail(String.valueOf(token.getMessageId()), reason);
                        } else {
                            mImExternListener.onNotifySendMessageSuc(String.valueOf(token.getMessageId()));
                        }
                    }
                }

                // 消息到达
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // Notice handling happens before the log line, which decodes the payload with
                    // the default charset.
                    handleMessageArrived(topic, message);
                    AlivcIMLogUtil.d(TAG, "[messageArrived], topic :" + topic + ", message:" + new String(message.getPayload()));
                }
            });

            // 阻塞接口，实际上受options里的setConnectionTimeout配置影响
            AlivcIMLogUtil.d(TAG, "[startListener], do connect");
            mMQTTConnectionStatus = IMConnectStatus.CONNECTING;
            mMQTTClient.connect(options);

        } catch (MqttException e) {
            throw sneakyThrow(e);
        }
    }

    public void stopListener() {
        AlivcIMLogUtil.d(TAG, "[stopListener]");
        // Disconnect and close errors are ignored. mMQTTClient stays set, so a later reset takes
        // its not-connected branch and builds a new client.
        if (mMQTTClient != null) {
            try {
                mMQTTClient.disconnect();
                mMQTTClient.close();
            } catch (MqttException e) {
            }
        }

        // Set to IDLE even when disconnect failed.
        mMQTTConnectionStatus = IMConnectStatus.IDLE;
    }

    // 不声明受检异常而直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
