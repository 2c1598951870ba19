/*
 * Stands in for the live-room service the live-room library (com.alivc.*) talks to: its signed
 * "Action=" API and its MQTT broker with the room events.
 */
package com.privera.xiugao.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The live-room service. Settings: ServerStandIn.shared() sets alivc.live.endpoint to its API
 * ("http://127.0.0.1:PORT/live/" on the stand-in's HTTP server) and alivc.live.imHost to its
 * broker ("tcp://127.0.0.1:PORT", moquette in this process); the app gives them to the library as
 * AlivcLiveRegion.REGION_USERDEFINE's LVB and IM hosts. Its rooms are ServerState's (seeded or made
 * by CreateRoom), and only a room's anchor enters it as host. Every request must be signed with
 * the secret of an STS token getSecurityToken issued. Push (rtmp://) and play (http://) URLs name
 * the HTTP server's own host and port, so a player's connect reaches it. Test hooks stand in for
 * the live console and the CDN: forbidLive and resumeLive, streamStateChange, setUrlLifetime;
 * members, mics, pushUrl, playUrl and imConnected tell what the service holds.
 */
public class LiveRoomService {

    /** How long a room token stays valid. */
    static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000;
    /** How long push and play URLs stay valid unless a test sets otherwise. */
    public static final long URL_LIFETIME_MS = 60 * 60 * 1000;
    /**
     * How long before its end the broker warns a client of its room token. The library renews the
     * token a minute before its end, so only a client whose renewal failed gets the warning.
     */
    static final long EXPIRE_NOTICE_LEAD_MS = 30 * 1000;

    static final String UPLOAD_TOKEN = "$SYS/uploadToken";
    static final String TOKEN_INVALID = "$SYS/tokenInvalidNotice";
    static final String TOKEN_EXPIRE = "$SYS/tokenExpireNotice";
    static final String NOT_AUTHORIZED = "The specified UID is not authorized to enter room.";
    /** The UserRole codes of AlivcLiveRole. */
    static final String ROLE_HOST = "0";
    static final String ROLE_AUDIENCE = "1";

    private final ServerState mState;
    private final int mHttpPort;
    private final int mBrokerPort;
    private final Server mBroker = new Server();
    private final ScheduledExecutorService mNoticeTimer;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    /** The key the push and play URLs' auth_key is signed with. */
    private final String mUrlKey;
    private final Map<String, LiveRoom> mRooms = new HashMap<>();
    private final Map<String, RoomToken> mTokens = new HashMap<>();
    /** Broker client id to the room token the client uploaded last. */
    private final Map<String, RoomToken> mClientTokens = new HashMap<>();
    private long mUrlLifetimeMs = URL_LIFETIME_MS;

    /** A room's live state: who is in it, who is on mic, who is kicked out, its chat and likes. */
    private static class LiveRoom {
        ServerState.Room info;
        final Map<String, Member> members = new LinkedHashMap<>();
        /** The members on mic, in the order they went up. */
        final Map<String, Mic> mics = new LinkedHashMap<>();
        /** Kicked-out AppUids and when their kick-out ends. */
        final Map<String, Long> kickouts = new HashMap<>();
        final List<Map<String, String>> chats = new ArrayList<>();
        long likes;
        int micVersion;

        String groupId() {
            return "GID_" + info.AppId + "_" + info.RoomId;
        }

        String serverTopic() {
            return info.AppId + "-Server/" + info.RoomId;
        }

        String generalTopic() {
            return info.AppId + "/" + info.RoomId + "/general";
        }

        String streamName(String appUid) {
            return info.RoomId + "-" + appUid;
        }
    }

    private static class Member {
        String role;
        String clientId;
        /** The push URL issued last. */
        String pushUrl;
    }

    private static class Mic {
        int number;
        int version;
        int streamStatus = 1;
        /** The HTTP-FLV play URL issued last. */
        String playUrl;
    }

    private static class RoomToken {
        String token;
        String roomId;
        String appUid;
        long expiresAt;
        boolean revoked;
        boolean noticed;
    }

    /** An answer of the API: the HTTP status and the JSON body, RequestId still to be added. */
    static class Reply {
        final int status;
        final Map<String, Object> body;

        Reply(int status, Map<String, Object> body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A request the service turns down, answered in the Aliyun error shape {Code, Message}. */
    private static class Refusal extends Exception {
        final int status;
        final String code;

        Refusal(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private LiveRoomService(ServerState state, int httpPort, int brokerPort) {
        mState = state;
        mHttpPort = httpPort;
        mBrokerPort = brokerPort;
        mUrlKey = state.randomHex(16);
        mNoticeTimer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "live-room-token-notice");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Starts the broker on a free port; the API is answered on the HTTP server at httpPort. */
    static LiveRoomService start(ServerState state, int httpPort) throws IOException {
        int brokerPort;
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            brokerPort = socket.getLocalPort();
        }
        LiveRoomService service = new LiveRoomService(state, httpPort, brokerPort);
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(brokerPort));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        service.mBroker.startServer(new MemoryConfig(config), Collections.singletonList(service.new TokenCheck()));
        service.mNoticeTimer.scheduleAtFixedRate(service::noticeExpiringTokens, 1, 1, TimeUnit.SECONDS);
        return service;
    }

    public String brokerUri() {
        return "tcp://127.0.0.1:" + mBrokerPort;
    }

    void stop() {
        mNoticeTimer.shutdownNow();
        mBroker.stopServer();
    }

    /** Checks the STS token and the signature, then answers the action from the room's state. */
    Reply answer(Map<String, String> query) {
        try {
            for (String name : Arrays.asList("Action", "AccessKeyId", "SecurityToken", "Signature")) {
                require(query, name);
            }
            ServerState.Sts sts = mState.validSts(query.get("AccessKeyId"), query.get("SecurityToken"));
            if (sts == null) {
                throw new Refusal(403, "InvalidSecurityToken.Expired",
                        "The AccessKeyId and SecurityToken were not issued or have expired.");
            }
            if (!VodSignature.sign(query, sts.AccessKeySecret).equals(query.get("Signature"))) {
                throw new Refusal(400, "SignatureDoesNotMatch", "The request signature does not match.");
            }
            synchronized (this) {
                LiveRoom room = liveRoom(require(query, "RoomId"));
                if (room == null || !room.info.AppId.equals(require(query, "AppId"))) {
                    throw new Refusal(404, "InvalidRoom.NotFound", "The specified room does not exist.");
                }
                return new Reply(200, action(room, query));
            }
        } catch (Refusal refusal) {
            Map<String, Object> body = new HashMap<>();
            body.put("Code", refusal.code);
            body.put("Message", refusal.getMessage());
            return new Reply(refusal.status, body);
        }
    }

    private Map<String, Object> action(LiveRoom room, Map<String, String> q) throws Refusal {
        Map<String, Object> answer = new HashMap<>();
        switch (q.get("Action")) {
            case "EnterRoom":
                return enterRoom(room, require(q, "AppUid"), require(q, "UserRole"));
            case "QuitRoom":
                leave(room, require(q, "AppUid"));
                setShowOpen(room, q.get("AppUid"), false);
                return answer;
            case "UpMic":
                upMic(room, require(q, "AppUid"));
                return answer;
            case "DownMic":
                if (room.mics.remove(require(q, "AppUid")) != null) {
                    publishMicList(room);
                }
                setShowOpen(room, q.get("AppUid"), false);
                return answer;
            case "Kickout":
                kickout(room, require(q, "OpAppUid"), require(q, "AppUid"), q.get("UserData"),
                        parseUtc(require(q, "EndTime")));
                return answer;
            case "RelieveKickout":
                operator(room, require(q, "OpAppUid"));
                room.kickouts.remove(require(q, "AppUid"));
                return answer;
            case "DescribePlayInfo":
                answer.put("PlayInfos", Collections.singletonMap("PlayInfo", playInfos(room, false)));
                return answer;
            case "DescribePushInfo":
                answer.put("PushInfo", pushInfo(room, require(q, "AppUid")));
                return answer;
            case "Like":
                like(room, require(q, "Count"));
                return answer;
            case "DescribeLikeInfo":
                answer.put("AppId", room.info.AppId);
                answer.put("RoomId", room.info.RoomId);
                answer.put("TotalCount", room.likes);
                return answer;
            case "SendRoomChat":
                chat(room, require(q, "AppUid"), require(q, "Content"), q.get("UserData"));
                return answer;
            case "DescribeRoomChatHistory":
                answer.put("MessageList", Collections.singletonMap("Message", new ArrayList<>(room.chats)));
                return answer;
            case "ApplyToken":
                member(room, require(q, "AppUid"));
                RoomToken token = issueToken(room, require(q, "AppUid"));
                answer.put("Token", token.token);
                answer.put("TokenExpireTime", ServerState.utc(token.expiresAt));
                return answer;
            default:
                throw new Refusal(400, "InvalidAction.NotFound", "The specified action is not supported.");
        }
    }

    /**
     * EnterRoom: a kicked-out user, or a host who is not the room's anchor, is refused. The member
     * gets an IM client id and token; a host also gets a push URL. Every member gets the play
     * infos of the mics.
     */
    private Map<String, Object> enterRoom(LiveRoom room, String appUid, String role) throws Refusal {
        Long kickedUntil = room.kickouts.get(appUid);
        if ((kickedUntil != null && kickedUntil > System.currentTimeMillis())
                || (ROLE_HOST.equals(role) && !appUid.equals(room.info.AnchorId))) {
            throw new Refusal(403, "Forbidden.NotAuthorized", NOT_AUTHORIZED);
        }
        if (ROLE_HOST.equals(role)) {
            setShowOpen(room, appUid, true);
        }
        Member member = new Member();
        member.role = role;
        member.clientId = room.groupId() + "@@@" + mState.randomHex(8);
        room.members.put(appUid, member);
        RoomToken token = issueToken(room, appUid);
        Map<String, Object> answer = new HashMap<>();
        answer.put("ClientId", member.clientId);
        answer.put("GroupId", room.groupId());
        answer.put("Token", token.token);
        answer.put("TokenExpireTime", ServerState.utc(token.expiresAt));
        answer.put("RoomControlStatus", forbidden(room) ? 1 : 0);
        answer.put("RoomStatus", room.mics.isEmpty() ? 0 : 1);
        answer.put("AnchorAppUid", room.info.AnchorId);
        answer.put("UserStatus", 0);
        if (ROLE_HOST.equals(role)) {
            answer.put("PushInfo", pushInfo(room, appUid));
        }
        answer.put("PlayInfos", Collections.singletonMap("PlayInfo", playInfos(room, false)));
        return answer;
    }

    /**
     * The room's anchor starts its show by entering the room and ends it by quitting the room or
     * its mic; the backend's room list shows only rooms whose show has not ended.
     */
    private void setShowOpen(LiveRoom room, String appUid, boolean open) {
        if (appUid.equals(room.info.AnchorId)) {
            synchronized (mState) {
                room.info.closed = !open;
            }
        }
    }

    /** A member leaves the room, and its mic if it is on one. */
    private void leave(LiveRoom room, String appUid) throws Refusal {
        member(room, appUid);
        room.members.remove(appUid);
        if (room.mics.remove(appUid) != null) {
            publishMicList(room);
        }
    }

    /** A member who may push goes up mic, on the lowest free mic number. */
    private void upMic(LiveRoom room, String appUid) throws Refusal {
        operator(room, appUid);
        Mic mic = room.mics.get(appUid);
        if (mic == null) {
            mic = new Mic();
            mic.number = 1;
            while (micNumberTaken(room, mic.number)) {
                mic.number++;
            }
            room.mics.put(appUid, mic);
        }
        mic.version = ++room.micVersion;
        mic.streamStatus = 1;
        publishMicList(room);
    }

    private static boolean micNumberTaken(LiveRoom room, int number) {
        for (Mic mic : room.mics.values()) {
            if (mic.number == number) {
                return true;
            }
        }
        return false;
    }

    /**
     * A host or other non-audience member kicks a user out until endTime: the room hears of it,
     * the user leaves the room and its mic, and its room tokens stop being valid, so the broker
     * tells the user's IM client its token is invalid.
     */
    private void kickout(LiveRoom room, String opAppUid, String appUid, String userData, long endTime)
            throws Refusal {
        operator(room, opAppUid);
        room.kickouts.put(appUid, endTime);
        Map<String, Object> data = new HashMap<>();
        data.put("appUid", appUid);
        data.put("userData", userData);
        publish(room.serverTopic(), "yun_room_user_kickout", data);
        room.members.remove(appUid);
        if (room.mics.remove(appUid) != null) {
            publishMicList(room);
        }
        for (RoomToken token : mTokens.values()) {
            token.revoked |= token.roomId.equals(room.info.RoomId) && token.appUid.equals(appUid);
        }
        Iterator<Map.Entry<String, RoomToken>> clients = mClientTokens.entrySet().iterator();
        while (clients.hasNext()) {
            Map.Entry<String, RoomToken> client = clients.next();
            if (client.getValue().revoked) {
                notice(client.getKey(), TOKEN_INVALID, "{}");
                clients.remove();
            }
        }
    }

    private void like(LiveRoom room, String count) throws Refusal {
        int likes;
        try {
            likes = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            likes = 0;
        }
        if (likes <= 0) {
            throw new Refusal(400, "InvalidCount.Malformed", "The specified Count is not valid.");
        }
        room.likes += likes;
        Map<String, Object> data = Collections.singletonMap("args", Arrays.asList(
                Collections.singletonMap("data", Collections.singletonMap("totalCount", room.likes))));
        publish(room.generalTopic(), "dig", data);
    }

    /** A member's chat message joins the history and goes to the room; UserData rides along as "d". */
    private void chat(LiveRoom room, String appUid, String content, String userData) throws Refusal {
        member(room, appUid);
        Map<String, String> message = new LinkedHashMap<>();
        message.put("Content", content);
        message.put("UserData", userData);
        message.put("AppUid", appUid);
        room.chats.add(message);
        Map<String, Object> data = new HashMap<>();
        data.put("u", appUid);
        data.put("m", content);
        if (userData != null) {
            data.put("d", userData);
        }
        publish(room.generalTopic(), "chat", Collections.singletonMap("data", data));
    }

    private Member member(LiveRoom room, String appUid) throws Refusal {
        Member member = room.members.get(appUid);
        if (member == null) {
            throw new Refusal(403, "InvalidUser.NotInRoom", "The specified UID is not in the room.");
        }
        return member;
    }

    /** A member who pushes or moderates: anyone in the room but the audience. */
    private Member operator(LiveRoom room, String appUid) throws Refusal {
        Member member = member(room, appUid);
        if (ROLE_AUDIENCE.equals(member.role)) {
            throw new Refusal(403, "Forbidden.RoleNotAllowed", "The audience may not do this.");
        }
        return member;
    }

    /** A fresh push URL for a member who may push, valid for the URL lifetime. */
    private Map<String, Object> pushInfo(LiveRoom room, String appUid) throws Refusal {
        Member member = operator(room, appUid);
        long expiresAt = System.currentTimeMillis() + mUrlLifetimeMs;
        member.pushUrl = streamUrl("rtmp", "/" + room.info.AppId + "/" + room.streamName(appUid), expiresAt);
        Map<String, Object> pushInfo = new HashMap<>();
        pushInfo.put("Url", member.pushUrl);
        pushInfo.put("ExpireTime", ServerState.utc(expiresAt));
        return pushInfo;
    }

    private List<Map<String, Object>> playInfos(LiveRoom room, boolean message) {
        List<Map<String, Object>> infos = new ArrayList<>();
        for (Map.Entry<String, Mic> mic : room.mics.entrySet()) {
            infos.add(playInfo(room, mic.getKey(), mic.getValue(), message));
        }
        return infos;
    }

    /**
     * A mic's play info with fresh play URLs, in the API's shape or, for the mic list message, in
     * the lower-camel one the library's parseMsg reads (MicVersion keeps its capital there too).
     */
    private Map<String, Object> playInfo(LiveRoom room, String appUid, Mic mic, boolean message) {
        long expiresAt = System.currentTimeMillis() + mUrlLifetimeMs;
        String stream = "/" + room.info.AppId + "/" + room.streamName(appUid);
        mic.playUrl = streamUrl("http", stream + ".flv", expiresAt);
        Map<String, Object> urls = new HashMap<>();
        urls.put(key("ExpireTime", message), ServerState.utc(expiresAt));
        urls.put(key("HttpFlv", message), mic.playUrl);
        urls.put(key("Hls", message), streamUrl("http", stream + ".m3u8", expiresAt));
        Map<String, Object> playUrl = new HashMap<>();
        playUrl.put(key("Definition", message), "origin");
        playUrl.put(key("Urls", message), urls);
        Map<String, Object> info = new HashMap<>();
        info.put(key("MicNumber", message), mic.number);
        info.put("MicVersion", mic.version);
        info.put(key("MicStreamStatus", message), mic.streamStatus);
        info.put(key("MicAppUid", message), appUid);
        info.put(key("MicStreamName", message), room.streamName(appUid));
        info.put(key("PlayUrls", message), message ? Arrays.asList(playUrl)
                : Collections.singletonMap("PlayUrl", Arrays.asList(playUrl)));
        return info;
    }

    private static String key(String name, boolean message) {
        return message ? Character.toLowerCase(name.charAt(0)) + name.substring(1) : name;
    }

    /** A stream URL on this machine with a CDN auth_key (timestamp-rand-uid-md5) ending at expiresAt. */
    private String streamUrl(String scheme, String path, long expiresAt) {
        String head = (expiresAt / 1000) + "-" + mState.randomHex(8) + "-0";
        return scheme + "://127.0.0.1:" + mHttpPort + path + "?auth_key=" + head + "-"
                + ServerStandIn.md5(path + "-" + head + "-" + mUrlKey);
    }

    private RoomToken issueToken(LiveRoom room, String appUid) {
        RoomToken token = new RoomToken();
        token.token = mState.randomHex(32);
        token.roomId = room.info.RoomId;
        token.appUid = appUid;
        token.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        mTokens.put(token.token, token);
        return token;
    }

    private void publishMicList(LiveRoom room) {
        publish(room.serverTopic(), "yun_mic_list_change", Collections.singletonMap("playInfos", playInfos(room, true)));
    }

    /** Publishes {Event, Data, TokenId} on a room topic the library listens on. */
    private void publish(String topic, String event, Object data) {
        Map<String, Object> message = new HashMap<>();
        message.put("Event", event);
        message.put("Data", data);
        message.put("TokenId", UUID.randomUUID().toString());
        mBroker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(mGson.toJson(message), StandardCharsets.UTF_8))
                .build(), "live-room-service");
    }

    /**
     * Sends a $SYS notice to one client, which has not subscribed to it, as the service's broker
     * does. Moquette has no public call for that, so this reaches its session registry.
     */
    private void notice(String clientId, String topic, String payload) {
        try {
            Field sessions = Server.class.getDeclaredField("sessions");
            sessions.setAccessible(true);
            Object registry = sessions.get(mBroker);
            Method retrieve = registry.getClass().getDeclaredMethod("retrieve", String.class);
            retrieve.setAccessible(true);
            Object session = retrieve.invoke(registry, clientId);
            if (session == null) {
                return;
            }
            Method send = session.getClass().getMethod("sendNotRetainedPublishOnSessionAtQos", Topic.class,
                    MqttQoS.class, ByteBuf.class);
            send.setAccessible(true);
            send.invoke(session, new Topic(topic), MqttQoS.AT_MOST_ONCE,
                    Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A client's upload of its room token: an unknown, expired or revoked token gets
     * $SYS/tokenInvalidNotice, a valid one is the client's from then on.
     */
    private synchronized void uploadToken(String clientId, String payload) {
        String value = null;
        try {
            value = mGson.fromJson(payload, Map.class).get("token").toString();
        } catch (RuntimeException e) {
            // Left null: not a token upload the service can read.
        }
        RoomToken token = value == null ? null : mTokens.get(value);
        if (token == null || token.revoked || token.expiresAt <= System.currentTimeMillis()) {
            notice(clientId, TOKEN_INVALID, "{}");
            return;
        }
        mClientTokens.put(clientId, token);
    }

    /** Once a second: $SYS/tokenExpireNotice to each connected client whose token nears its end. */
    private synchronized void noticeExpiringTokens() {
        Set<String> connected = new HashSet<>();
        for (ClientDescriptor client : mBroker.listConnectedClients()) {
            connected.add(client.getClientID());
        }
        Iterator<Map.Entry<String, RoomToken>> clients = mClientTokens.entrySet().iterator();
        while (clients.hasNext()) {
            Map.Entry<String, RoomToken> client = clients.next();
            RoomToken token = client.getValue();
            if (!connected.contains(client.getKey())) {
                clients.remove();
            } else if (!token.noticed && token.expiresAt - System.currentTimeMillis() <= EXPIRE_NOTICE_LEAD_MS) {
                token.noticed = true;
                notice(client.getKey(), TOKEN_EXPIRE, "{\"expireTime\":" + token.expiresAt + "}");
            }
        }
    }

    /** Reads the room tokens clients upload to $SYS/uploadToken. */
    private class TokenCheck extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "live-room-token-check";
        }

        @Override
        public void onSessionLoopError(Throwable error) {
        }

        @Override
        public void onPublish(InterceptPublishMessage message) {
            try {
                if (UPLOAD_TOKEN.equals(message.getTopicName())) {
                    uploadToken(message.getClientID(), message.getPayload().toString(StandardCharsets.UTF_8));
                }
            } finally {
                message.getPayload().release();
            }
        }
    }

    /** The live state of one of ServerState's rooms, or null when there is no such room. */
    private LiveRoom liveRoom(String roomId) {
        ServerState.Room info = null;
        synchronized (mState) {
            for (ServerState.Room room : mState.rooms) {
                if (room.RoomId.equals(roomId)) {
                    info = room;
                }
            }
        }
        if (info == null) {
            return null;
        }
        LiveRoom room = mRooms.get(roomId);
        if (room == null) {
            room = new LiveRoom();
            mRooms.put(roomId, room);
        }
        room.info = info;
        return room;
    }

    private boolean forbidden(LiveRoom room) {
        synchronized (mState) {
            return "true".equals(room.info.ForbidStream);
        }
    }

    private static String require(Map<String, String> query, String name) throws Refusal {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(400, "MissingParameter", "The input parameter " + name + " is missing.");
        }
        return value;
    }

    private static long parseUtc(String text) throws Refusal {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            throw new Refusal(400, "InvalidEndTime.Malformed", "The specified EndTime is not valid.");
        }
    }

    // Hooks for tests, standing in for the live console and the CDN.

    /**
     * The console forbids the room's stream: it enters with RoomControlStatus 1 from now on, and
     * the room hears yun_room_user_forbid_live with userData.
     */
    public synchronized void forbidLive(String roomId, String userData) {
        LiveRoom room = liveRoom(roomId);
        synchronized (mState) {
            room.info.ForbidStream = "true";
        }
        publish(room.serverTopic(), "yun_room_user_forbid_live", Collections.singletonMap("userData", userData));
    }

    /** The console lifts the room's forbid. */
    public synchronized void resumeLive(String roomId) {
        LiveRoom room = liveRoom(roomId);
        synchronized (mState) {
            room.info.ForbidStream = "false";
        }
    }

    /** The CDN finds a mic's stream started (on) or stopped: the room hears yun_stream_state_change. */
    public synchronized void streamStateChange(String roomId, String appUid, boolean on) {
        LiveRoom room = liveRoom(roomId);
        room.mics.get(appUid).streamStatus = on ? 1 : 0;
        Map<String, Object> data = new HashMap<>();
        data.put("appUid", appUid);
        data.put("streamName", room.streamName(appUid));
        data.put("streamStatus", on ? 1 : 0);
        publish(room.serverTopic(), "yun_stream_state_change", data);
    }

    /** How long push and play URLs issued from now on stay valid. */
    public synchronized void setUrlLifetime(long ms) {
        mUrlLifetimeMs = ms;
    }

    /** The AppUids in the room. */
    public synchronized List<String> members(String roomId) {
        return new ArrayList<>(liveRoom(roomId).members.keySet());
    }

    /** The AppUids on mic in the room. */
    public synchronized List<String> mics(String roomId) {
        return new ArrayList<>(liveRoom(roomId).mics.keySet());
    }

    /** The push URL issued last to a member. */
    public synchronized String pushUrl(String roomId, String appUid) {
        return liveRoom(roomId).members.get(appUid).pushUrl;
    }

    /** The HTTP-FLV play URL issued last for a mic. */
    public synchronized String playUrl(String roomId, String micAppUid) {
        return liveRoom(roomId).mics.get(micAppUid).playUrl;
    }

    /** Whether the member's IM client, by the client id EnterRoom gave it, is connected to the broker. */
    public synchronized boolean imConnected(String roomId, String appUid) {
        Member member = liveRoom(roomId).members.get(appUid);
        for (ClientDescriptor client : mBroker.listConnectedClients()) {
            if (member != null && client.getClientID().equals(member.clientId)) {
                return true;
            }
        }
        return false;
    }
}
