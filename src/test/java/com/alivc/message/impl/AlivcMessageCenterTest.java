package com.alivc.message.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alivc.im.AlivcImmediateMsgManager;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.message.AlivcBaseMessageDelegate;
import com.alivc.message.BaseMessage;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    private Server mBroker;
    private String mBrokerUri;
    private AlivcMessageCenter mCenter;

    @Before
    public void setUp() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        mBroker = new Server();
        mBroker.startServer(new MemoryConfig(properties));
        mBrokerUri = "tcp://127.0.0.1:" + port;
        AlivcImmediateMsgManager.setEnvironment(mBrokerUri);
    }

    @After
    public void tearDown() {
        if (mCenter != null) {
            mCenter.destroyChannel(null);
        }
        mBroker.stopServer();
    }

    @Test
    public void handsAnEventToItsDelegateAndDropsARepeatedTokenId() throws Exception {
        // The room service's side: it publishes the events on the room's general topic.
        MqttClient service = new MqttClient(mBrokerUri, "room-service", new MemoryPersistence());
        service.connect();
        mCenter = new AlivcMessageCenter("im-token", "app1", "room1", "g1@@@dev7", "g1");
        Delegate chat = new Delegate("chat");
        Delegate like = new Delegate("dig");
        mCenter.addMessageDelegate(chat);
        mCenter.addMessageDelegate(like);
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
        publish(service, "t1", "hello");
        chat.await(1);
        publish(service, "t1", "hello");
        publish(service, "t2", "again");
        chat.await(2);
        Thread.sleep(500);
        service.disconnect();

        assertEquals(2, chat.messages.size());
        assertEquals("hello", new JSONObject(chat.messages.get(0).content).getJSONObject("data").getString("m"));
        assertEquals("again", new JSONObject(chat.messages.get(1).content).getJSONObject("data").getString("m"));
        assertEquals(0, like.messages.size());
    }

    private static void publish(MqttClient service, String tokenId, String text) throws Exception {
        String event = "{\"Event\":\"chat\",\"Data\":{\"data\":{\"u\":\"anchor\",\"m\":\"" + text + "\"}},"
                + "\"TokenId\":\"" + tokenId + "\"}";
        service.publish("app1/room1/general", new MqttMessage(event.getBytes("UTF-8")));
    }

    private static class Delegate extends AlivcBaseMessageDelegate {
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
            return Arrays.asList(mEvent);
        }

        void await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (messages.size() < count && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
    }
}
