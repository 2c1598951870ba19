/*
 * Each test starts an in-memory Moquette MQTT broker on a free local port and points
 * AlivcImmediateMsgManager's environment at it, so the message center under test connects there. A
 * separate Paho client plays the room service. The first test publishes chat events on the room's
 * general topic. It checks that they reach only the delegate asking for that event, that a
 * repeated TokenId is dropped, and that a widget released beforehand hears nothing. The second
 * test subscribes to the room's two topics and checks that sends arrive there and that every send,
 * and the stop, report back. tearDown destroys any channel still held in mCenter before it stops
 * the broker.
 */
package com.alivc.message.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alivc.im.AlivcImmediateMsgManager;
import com.alivc.interactive.impl.AlivcInteractiveWidget;
import com.alivc.interactive.listener.IAlivcInteractiveNotifyListener;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.message.AlivcBaseMessageDelegate;
import com.alivc.message.BaseMessage;
import com.alivc.message.constant.AlivcMsgType;
import com.privera.xiugao.TestUtil;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Room events over MQTT reach the delegate that asked for them, once.
 */
@RunWith(RobolectricTestRunner.class)
public class AlivcMessageCenterTest {
    /**
     * Started fresh for each test in setUp and stopped in tearDown, so no session or message
     * carries over between tests.
     */
    private Server mBroker;
    private String mBrokerUri;
    /**
     * A test that stops the channel itself sets this to null, so tearDown does not destroy the
     * channel a second time.
     */
    private AlivcMessageCenter mCenter;

    @Before
    public void setUp() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. The socket closes at the end of the block,
        // which frees the port for the broker to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        // Only the plain TCP listener is used, so the websocket listener stays off.
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "true");
        // With persistence off, sessions and retained messages stay in memory and die with the
        // broker.
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        mBroker = new Server();
        mBroker.startServer(new MemoryConfig(properties));
        mBrokerUri = "tcp://127.0.0.1:" + port;
        // The tests rely on this address to send the center's MQTT connection to the local broker,
        // so it is set before any center is built.
        AlivcImmediateMsgManager.setEnvironment(mBrokerUri);
    }

    @After
    public void tearDown() {
        if (mCenter != null) {
            // A null callback is passed because the stop's outcome is not checked here.
            mCenter.destroyChannel(null);
        }
        mBroker.stopServer();
    }

    @Test
    public void handsAnEventToItsDelegateAndDropsARepeatedTokenId() throws Exception {
        // The room service's side: it publishes the events on the room's general topic.
        MqttClient service = new MqttClient(mBrokerUri, "room-service", new MemoryPersistence());
        service.connect();
        // The app and room ids, app1 and room1, make up the topic app1/room1/general on which
        // publish() sends.
        mCenter = new AlivcMessageCenter("im-token", "app1", "room1", "g1@@@dev7", "g1");
        Delegate chat = new Delegate("chat");
        // Every published event is "chat", so this delegate, which asks for "dig", must end with
        // no messages.
        Delegate like = new Delegate("dig");
        mCenter.addMessageDelegate(chat);
        mCenter.addMessageDelegate(like);
        // A widget released while the center stays in use hears nothing more.
        final List<String> widgetHeard = new CopyOnWriteArrayList<>();
        AlivcInteractiveWidget widget = new AlivcInteractiveWidget();
        // The dynamic proxy implements every listener method and records each call's name, so any
        // notification at all shows up in widgetHeard.
        widget.setInteractiveNotifyListener((IAlivcInteractiveNotifyListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IAlivcInteractiveNotifyListener.class},
                (proxy, method, args) -> {
                    widgetHeard.add(method.getName());
                    return null;
                }));
        widget.init(RuntimeEnvironment.getApplication(), "app1", "room1", "u1", "用户u1", mCenter, "audience");
        // Released before the channel connects, so no event published later may reach the widget.
        widget.release();
        connect();
        publish(service, "t1", "hello");
        // This waits for the first "hello", so the repeat published next is sure to come after it.
        chat.await(1);
        // This sends the same TokenId t1 again. It must be dropped, which makes "again" (t2) the
        // delegate's second message.
        publish(service, "t1", "hello");
        publish(service, "t2", "again");
        chat.await(2);
        // Events without a TokenId are never taken for repeats.
        publish(service, null, "first");
        publish(service, null, "second");
        // The expected four are hello, again, first and second, in that order.
        chat.await(4);
        // The pause leaves time for anything that should not arrive, such as the dropped repeat or
        // a stray delivery to like or the widget, before the counts are checked.
        Thread.sleep(500);
        service.disconnect();

        assertEquals(4, chat.messages.size());
        // The delegate's content parses as the event's Data object, which is why the text is read
        // from data.m.
        assertEquals("hello", new JSONObject(chat.messages.get(0).content).getJSONObject("data").getString("m"));
        assertEquals("again", new JSONObject(chat.messages.get(1).content).getJSONObject("data").getString("m"));
        assertEquals("second", new JSONObject(chat.messages.get(3).content).getJSONObject("data").getString("m"));
        assertEquals(0, like.messages.size());
        assertEquals(0, widgetHeard.size());
    }

    @Test
    public void sendsOnTheRoomsTopicsReportsEachSendAndTheStop() throws Exception {
        // The MQTT listeners add to this list from the client's thread while the test thread polls
        // it, hence the copy-on-write list.
        final List<String> heard = new CopyOnWriteArrayList<>();
        MqttClient service = new MqttClient(mBrokerUri, "room-service", new MemoryPersistence());
        service.connect();
        // Both topics are subscribed at QoS 2, with one listener per topic, and each listener
        // records only the topic it heard on.
        service.subscribe(new String[]{"app1/room1/general", "app1-MsgPub/room1"}, new int[]{2, 2},
                new IMqttMessageListener[]{
                        (topic, message) -> heard.add(topic), (topic, message) -> heard.add(topic)});
        mCenter = new AlivcMessageCenter("im-token", "app1", "room1", "g1@@@dev7", "g1");
        connect();
        Sent like = new Sent();
        Sent chat = new Sent();
        // The connect callback comes just before the channel takes sends.
        long end = System.currentTimeMillis() + 10000;
        // send() answers false while sendMessage throws IllegalStateException. The loop retries
        // every 20 ms for up to 10 s.
        while (!send(AlivcMsgType.MSG_LIKE, like) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // By now the channel takes sends, so the chat goes out once without a retry.
        send(AlivcMsgType.MSG_CHAT, chat);

        assertTrue(like.done.await(10, TimeUnit.SECONDS));
        assertTrue(chat.done.await(10, TimeUnit.SECONDS));
        assertEquals(null, like.error);
        assertEquals(null, chat.error);
        long heardEnd = System.currentTimeMillis() + 10000;
        // This waits for two arrivals. The asserts then only require that each topic got at least
        // one message, not which type went to which topic.
        while (heard.size() < 2 && System.currentTimeMillis() < heardEnd) {
            Thread.sleep(20);
        }
        assertTrue(heard.contains("app1/room1/general"));
        assertTrue(heard.contains("app1-MsgPub/room1"));
        service.disconnect();

        final Sent stopped = new Sent();
        // The stop is reported through stopped. Clearing mCenter keeps tearDown from stopping the
        // channel again.
        mCenter.destroyChannel(stopped);
        mCenter = null;
        // The latch reaches zero on either onSuccess or onFailure. The stop's error is not
        // checked.
        TestUtil.waitFor("the channel's stop", () -> stopped.done.getCount() == 0);
    }

    /** Sends a message of the type, or answers false while the channel takes no sends yet. */
    private boolean send(AlivcMsgType type, Sent sent) {
        BaseMessage message = new AlivcMessage();
        message.msgType = type;
        message.timeStamp = String.valueOf(System.currentTimeMillis());
        message.content = "1";
        try {
            mCenter.sendMessage(message, sent);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private void connect() throws Exception {
        // Either callback counts the latch down. The one-element array lets the anonymous class
        // hand the failure text back.
        final CountDownLatch connected = new CountDownLatch(1);
        final String[] failure = new String[1];
        mCenter.createChannel(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
            @Override
            public void onSuccess(AlivcCommonSuccess success) {
                connected.countDown();
            }

            @Override
            public void onFailure(AlivcCommonError error) {
                failure[0] = error.getErrorMessage();
                connected.countDown();
            }
        });
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        assertEquals(null, failure[0]);
    }

    private static void publish(MqttClient service, String tokenId, String text) throws Exception {
        // The JSON is built by concatenation with no escaping, so text and tokenId must hold no
        // quotes or backslashes. For example, ("t1", "hello") gives
        // {"Event":"chat","Data":{"data":{"u":"anchor","m":"hello"}},"TokenId":"t1"}.
        String event = "{\"Event\":\"chat\",\"Data\":{\"data\":{\"u\":\"anchor\",\"m\":\"" + text + "\"}}"
                + (tokenId == null ? "" : ",\"TokenId\":\"" + tokenId + "\"") + "}";
        service.publish("app1/room1/general", new MqttMessage(event.getBytes("UTF-8")));
    }

    /** Records a send's or the stop's outcome. */
    private static class Sent implements IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> {
        /**
         * Counted down once by whichever callback comes.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile AlivcCommonError error;

        @Override
        public void onSuccess(AlivcCommonSuccess success) {
            done.countDown();
        }

        @Override
        public void onFailure(AlivcCommonError error) {
            this.error = error;
            done.countDown();
        }
    }

    private static class Delegate extends AlivcBaseMessageDelegate {
        /**
         * Dispatch can come on the MQTT client's thread while the test thread reads, hence the
         * copy-on-write list.
         */
        final List<BaseMessage> messages = new CopyOnWriteArrayList<>();
        private final String mEvent;

        Delegate(String event) {
            mEvent = event;
        }

        @Override
        public void dispatchMessage(BaseMessage message) {
            messages.add(message);
        }

        @Override
        public List<String> getMessageTypes() {
            // One event name per delegate, matched against the event's "Event" field, as the chat
            // and dig delegates show.
            return Arrays.asList(mEvent);
        }

        /**
         * Polls every 20 ms for up to 10 s and returns quietly on timeout. The size asserts
         * afterwards catch any shortfall.
         */
        void await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (messages.size() < count && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
    }
}
