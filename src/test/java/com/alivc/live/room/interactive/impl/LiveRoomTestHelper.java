package com.alivc.live.room.interactive.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;

import com.alivc.auth.AlivcSts;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.interactive.listener.IAlivcInteractiveNotifyListener;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.base.IAlivcErrorListener;
import com.alivc.live.room.constants.AlivcLiveRole;
import com.alivc.live.room.interactive.config.AlivcInteractiveLiveRoomConfig;
import com.alivc.live.room.interactive.config.AlivcLiveRegion;
import com.alivc.live.room.listener.IAlivcAuthListener;
import com.alivc.live.room.listener.IAlivcLiveRoomNotifyListener;
import com.alivc.live.room.listener.IAlivcNetworkListener;
import com.alivc.live.room.listener.IAlivcPlayerNotifyListener;
import com.alivc.live.room.listener.IAlivcPusherNotifyListener;
import com.alivc.live.room.model.AlivcRoomInfo;
import com.alivc.live.room.view.AlivcSurfaceView;
import com.aliyun.svideo.base.utils.SignUtils;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.google.gson.Gson;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.bean.StsToken;
import com.privera.xiugao.server.LiveRoomService;
import com.privera.xiugao.server.ServerStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Live rooms driven against the server stand-in's live-room service: the seeded host broadcasting
 * in an open room, audience members watching it, and recorders for their callbacks and listeners.
 */
class LiveRoomTestHelper {
    /** The seeded live app and its one verified host (stubs/server/seed.json). */
    static final String APP_ID = "xiugao-live";
    /**
     * The uid every host in these tests enters as.
     */
    static final String HOST = "10002";

    /**
     * Every room newRoom made in the current test. releaseAll releases them and then clears the
     * list.
     */
    private static final List<AlivcInteractiveLiveRoom> sOpen = new ArrayList<>();
    /**
     * Set by any enter as host, even one that fails, so releaseAll knows to wait for the host's
     * down-mic.
     */
    private static boolean sHostEntered;

    static LiveRoomService service() throws Exception {
        return ServerStandIn.shared().live();
    }

    /** An open room of the host's. */
    static String roomId() throws Exception {
        // All tests share this first room, which is why the teardown has to undo their changes to
        // it.
        return ServerStandIn.shared().state().roomIds().get(0);
    }

    /** Fresh STS credentials from the backend's getSecurityToken, fetched as the app does. */
    static AlivcSts sts() throws Exception {
        // sign[0] is sent as the timestamp and sign[1] as the signature.
        String[] sign = SignUtils.getSign();
        StsToken token = new Gson().fromJson(HttpClientUtil.doGet(ServerStandIn.shared().baseUrl()
                + "getSecurityToken?timestamp=" + sign[0] + "&sign=" + sign[1]), StsToken.class);
        return new AlivcSts(token.AccessKeyId, token.AccessKeySecret, token.SecurityToken, token.Expiration);
    }

    /** A room pointed at the stand-in through the user-defined region's hosts, not yet initialised. */
    static AlivcInteractiveLiveRoom newRoom() throws Exception {
        ServerStandIn.shared();
        // The same region object serves every room, so its hosts are set again each time a room is
        // made.
        AlivcLiveRegion region = AlivcLiveRegion.REGION_USERDEFINE;
        region.setUserDefineLvbHost(System.getProperty("alivc.live.endpoint"));
        region.setUserDefineIMHost(System.getProperty("alivc.live.imHost"));
        AlivcInteractiveLiveRoom room = new AlivcInteractiveLiveRoom();
        room.setAlivcLiveRegion(region);
        sOpen.add(room);
        return room;
    }

    /** A room initialised with the config and logged in. */
    static AlivcInteractiveLiveRoom room(AlivcInteractiveLiveRoomConfig config) throws Exception {
        AlivcInteractiveLiveRoom room = newRoom();
        room.init(RuntimeEnvironment.getApplication(), APP_ID, config);
        room.login(sts());
        return room;
    }

    /** A view whose surface exists, as the pusher needs before it previews. */
    static AlivcSurfaceView surface() {
        return createSurface(new AlivcSurfaceView(RuntimeEnvironment.getApplication()));
    }

    /** Tells the view's callbacks its surface has been created, as the window would. */
    static AlivcSurfaceView createSurface(AlivcSurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks while being told does
        // not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return view;
    }

    /** Whether the library has reported an analytics event with this code ("e") in this test. */
    static boolean reported(String code) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlivcEventReport")) {
            // Wrapping the code in '&' keeps "201" from matching "2010".
            if (item.msg.contains("&e=" + code + "&")) {
                return true;
            }
        }
        return false;
    }

    /** The first analytics event with this code ("e") reported in this test, or "" if none. */
    static String report(String code) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlivcEventReport")) {
            if (item.msg.contains("&e=" + code + "&")) {
                return item.msg;
            }
        }
        // Returns "" instead of null, so a caller's contains() check fails as an assertion rather
        // than with a NullPointerException.
        return "";
    }

    /** Starts the local preview and waits for it. */
    static void preview(AlivcInteractiveLiveRoom room) throws Exception {
        room.setLocalView(surface());
        new Result<AlivcCommonSuccess>().await(room::startPreview);
    }

    /** The host previewing, then entered in the room: pushing, on mic and on IM. */
    static AlivcInteractiveLiveRoom host(String roomId, Events events) throws Exception {
        AlivcInteractiveLiveRoom room = room(new AlivcInteractiveLiveRoomConfig());
        listen(room, events);
        preview(room);
        enter(room, roomId, HOST, AlivcLiveRole.ROLE_HOST).await();
        return room;
    }

    /** An audience member entered in the room with one view for the streams. */
    static AlivcInteractiveLiveRoom audience(String roomId, String uid, Events events) throws Exception {
        AlivcInteractiveLiveRoom room = room(new AlivcInteractiveLiveRoomConfig());
        listen(room, events);
        // The null uid gives one view for whichever stream plays.
        room.setRemoteView(null, surface());
        enter(room, roomId, uid, AlivcLiveRole.ROLE_AUDIENCE).await();
        return room;
    }

    static Result<AlivcRoomInfo> enter(AlivcInteractiveLiveRoom room, String roomId, String uid, AlivcLiveRole role) {
        return enter(room, roomId, uid, role, new Result<>());
    }

    static Result<AlivcRoomInfo> enter(AlivcInteractiveLiveRoom room, String roomId, String uid, AlivcLiveRole role,
                                       Result<AlivcRoomInfo> entered) {
        // OR-ed in so that a later audience enter does not clear it. It is set before the call, so
        // a refused enter counts too.
        sHostEntered |= role == AlivcLiveRole.ROLE_HOST;
        room.enter(roomId, uid, "用户" + uid, role, entered);
        return entered;
    }

    static void listen(AlivcInteractiveLiveRoom room, Events events) {
        room.setPusherNotifyListener(events.of(IAlivcPusherNotifyListener.class));
        room.setPlayerNotifyListener(events.of(IAlivcPlayerNotifyListener.class));
        room.setLiveRoomNotifyListener(events.of(IAlivcLiveRoomNotifyListener.class));
        room.setNetworkListener(events.of(IAlivcNetworkListener.class));
        room.setInteractiveNotifyListener(events.of(IAlivcInteractiveNotifyListener.class));
        room.setErrorListener(events.of(IAlivcErrorListener.class));
        room.setAuthListener(events.of(IAlivcAuthListener.class));
    }

    /**
     * Releases the rooms a test opened and, when the host entered, waits until its down-mic has
     * reached the service, so it cannot land in the next test.
     */
    static void releaseAll() throws Exception {
        for (AlivcInteractiveLiveRoom room : sOpen) {
            room.release();
        }
        // Cleared so the next test does not release these rooms a second time.
        sOpen.clear();
        String roomId = roomId();
        if (sHostEntered) {
            TestUtil.waitFor("the host off mic", () -> !service().mics(roomId).contains(HOST));
        }
        sHostEntered = false;
    }

    /** Records a callback's outcome. */
    static class Result<T> implements IAlivcCallback<T, AlivcCommonError> {
        /**
         * volatile because the SDK calls back on its own threads while waitFor polls from the test
         * thread.
         */
        volatile T value;
        volatile AlivcCommonError error;
        private volatile boolean mDone;

        @Override
        public void onSuccess(T value) {
            // value is written before mDone, so a waiter that sees mDone also sees value.
            this.value = value;
            mDone = true;
        }

        @Override
        public void onFailure(AlivcCommonError error) {
            this.error = error;
            mDone = true;
        }

        /** Makes the call with this as its callback, then waits as await() does. */
        T await(Consumer<Result<T>> call) throws Exception {
            call.accept(this);
            return await();
        }

        /** Waits for the outcome and fails unless it is a success. */
        T await() throws Exception {
            TestUtil.waitFor("the callback", () -> mDone);
            // The message is the error's code and text. It is null, so the assertion passes, only
            // when there is no error.
            assertNull(error == null ? null : error.getErrorCode() + " " + error.getErrorMessage(), error);
            return value;
        }

        /** Waits for the outcome and fails unless it is a failure. */
        AlivcCommonError awaitFailure() throws Exception {
            TestUtil.waitFor("the callback", () -> mDone);
            assertNotNull(error);
            return error;
        }
    }

    /**
     * Listeners that record each call as its method name followed by its text, number and boolean
     * arguments and the codes of its errors, e.g. "onNotifyUpMic 10002".
     */
    static class Events {
        /**
         * Listeners are called on SDK threads while tests read the list, so it must allow
         * concurrent reads and writes.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @SuppressWarnings("unchecked")
        <T> T of(Class<T> type) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                // equals, hashCode and toString go to this Events object, so the proxy behaves
                // like an ordinary object.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                StringBuilder call = new StringBuilder(method.getName());
                // args is null for a method that takes no arguments.
                for (Object arg : args == null ? new Object[0] : args) {
                    // Arguments of other types are left out of the text, so tests can only match
                    // on these.
                    if (arg == null || arg instanceof String || arg instanceof Number || arg instanceof Boolean) {
                        call.append(' ').append(arg);
                    } else if (arg instanceof AlivcCommonError) {
                        call.append(' ').append(((AlivcCommonError) arg).getErrorCode());
                    }
                }
                calls.add(call.toString());
                return null;
            });
        }

        void await(String call) throws Exception {
            TestUtil.waitFor(call, () -> calls.contains(call));
        }
    }
}
