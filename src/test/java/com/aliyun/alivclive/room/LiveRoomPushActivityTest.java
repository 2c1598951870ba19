/*
 * Holds the helpers both room tests share: log a user in, open the host's screen, take it live by
 * firing the preview surface's callbacks, close a screen until the service has dropped the user,
 * and check a chat row. The first test has the host go live on an STS that expires within the
 * minute. It checks the host's screen renews the STS and still sees a viewer's chat, switches
 * camera, and ends the show so the room leaves the room list. The second test checks that sharing
 * before the room is entered only shows a toast.
 */
package com.aliyun.alivclive.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.room.interactive.impl.AlivcInteractiveLiveRoom;
import com.aliyun.alivclive.R;
import com.aliyun.alivclive.room.userlist.AlivcLiveUserInfo;
import com.aliyun.alivclive.setting.manager.AlivcLiveUserManager;
import com.aliyun.alivclive.utils.http.AlivcStsManager;
import com.aliyun.svideo.base.bean.User;
import com.aliyun.svideo.base.utils.SignUtils;
import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.bean.Room;
import com.privera.xiugao.bean.StsToken;
import com.privera.xiugao.server.LiveRoomService;
import com.privera.xiugao.server.ServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The seeded host (10002) broadcasting in the open room, as TabLiveFragment.gotoLive starts it. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomPushActivityTest {

    /**
     * The seeded host's user id, used both as the uid and in the viewer's extras.
     */
    static final String HOST = "10002";

    @After
    public void logout() {
        UserManger.getInstance().user = null;
        shadowOf(Looper.getMainLooper()).idle();
    }

    static LiveRoomService service() throws Exception {
        return ServerStandIn.shared().live();
    }

    static String roomId() throws Exception {
        // The first room in the server's state is the open room that every test here and in the
        // viewer test uses.
        return ServerStandIn.shared().state().roomIds().get(0);
    }

    /** Logs the app user in and fetches STS credentials, as TabLiveFragment does before a room. */
    static void login(String id, String nickname) throws Exception {
        // Touches the shared server first, so it is up before the STS request below.
        ServerStandIn.shared();
        User user = new User();
        user.id = id;
        user.nickname = nickname;
        UserManger.getInstance().user = user;
        AlivcStsManager.getInstance().refreshStsToken(id);
        // refreshStsToken does not block, so this waits until the manager holds valid credentials.
        TestUtil.waitFor("STS credentials", () -> AlivcStsManager.getInstance().isValid());
    }

    /** The host's screen, still 预览中: its window has made no surface yet. */
    static ActivityController<LiveRoomPushActivity> open() throws Exception {
        login(HOST, "主播安安");
        AlivcLiveUserInfo userInfo = new AlivcLiveUserInfo();
        userInfo.setRoomId(roomId());
        userInfo.setUserId(HOST);
        userInfo.setNickName("主播安安");
        // The saved user info carries the room id, so the screen opens in that room.
        AlivcLiveUserManager.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), userInfo);
        // The window makes no surface here, so the screen stays in preview until goLive fires the
        // callbacks.
        return Robolectric.buildActivity(LiveRoomPushActivity.class).setup();
    }

    /** The host's screen, once its preview runs and it is live in the room. */
    static ActivityController<LiveRoomPushActivity> goLive() throws Exception {
        return goLive(open());
    }

    /** The window creates the screen's preview surface; returns once the host is live. */
    public static ActivityController<LiveRoomPushActivity> goLive(ActivityController<LiveRoomPushActivity> controller) throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) controller.get().findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        // The callbacks are iterated over a copy, so a callback that adds or removes itself cannot
        // break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        TextView state = (TextView) controller.get().findViewById(R.id.state);
        // Live once the state label reads "直播中".
        TestUtil.waitFor("the live", () -> state.getText().toString().equals("直播中"));
        return controller;
    }

    /** Closes the screen with its close button and waits until the room has heard it go. */
    static void close(ActivityController<? extends LiveRoomBaseActivity> controller, String uid) throws Exception {
        controller.get().findViewById(R.id.close).performClick();
        // The close button must finish the activity. Robolectric does not run the rest of the
        // lifecycle, so the next line drives it to destroy.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        String roomId = roomId();
        // The service's member list is polled until the uid has gone.
        TestUtil.waitFor(uid + " out of the room", () -> !service().members(roomId).contains(uid));
    }

    /** Whether the chat list holds the line, in a row that shows it white on the screen's black. */
    static boolean chatShows(ListView list, String line) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Stops at the first item equal to the line. That row is rendered fresh with getView
            // and must show the same text in white, otherwise the result is false.
            if (line.equals(adapter.getItem(i))) {
                TextView row = (TextView) adapter.getView(i, null, list);
                return line.equals(row.getText().toString()) && row.getCurrentTextColor() == Color.WHITE;
            }
        }
        return false;
    }

    @Test
    public void aHostGoesLiveOutlivesItsStsSeesAViewersChatSwitchesCameraAndEnds() throws Exception {
        // The STS the screen starts with ends within the minute, so the room asks for a new one.
        login(HOST, "主播安安");
        StsToken first = AlivcStsManager.getInstance().getStsToken();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The token object is changed in place so that the manager holding it sees it expire in 30
        // s, written in the same UTC format.
        first.Expiration = utc.format(new Date(System.currentTimeMillis() + 30000));
        ActivityController<LiveRoomPushActivity> host = goLive();
        // Compared by identity, because renewal swaps in a new token object.
        TestUtil.waitFor("a new STS", () -> AlivcStsManager.getInstance().getStsToken() != first);
        // The server then refuses the old key, so every later call has to use the renewed one.
        ServerStandIn.shared().state().expireToken(first.AccessKeyId);
        assertTrue(service().mics(roomId()).contains(HOST));

        ActivityController<LiveRoomPlayActivity> viewer = LiveRoomPlayActivityTest.watch("10003", "路人甲");
        LiveRoomPlayActivityTest.chat(viewer.get(), "主播好");
        ListView chat = (ListView) host.get().findViewById(R.id.chat_list);
        TestUtil.waitFor("the viewer's chat", () -> chatShows(chat, "路人甲：主播好"));
        close(viewer, "10003");

        AlivcInteractiveLiveRoom room = host.get().mLiveRoom;
        // The screen starts on the front camera, and one click must switch it to the back.
        assertEquals(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT, room.getCurrentCameraType());
        host.get().findViewById(R.id.switch_camera).performClick();
        assertEquals(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK, room.getCurrentCameraType());

        // The show ends at the service on the renewed STS, and leaves the home tab's list.
        close(host, HOST);
        // The host's mic is gone, so the end reached the service even though the first key was
        // expired.
        assertFalse(service().mics(roomId()).contains(HOST));
        // The sign pair authorises the room list request, which is read synchronously with
        // toBlocking().first().
        String[] sign = SignUtils.getSign();
        for (Room listed : Api.getInstance().getService().getRoomList(sign[0], sign[1]).toBlocking().first().data.RoomList) {
            assertNotEquals(roomId(), listed.RoomId);
        }
    }

    @Test
    public void shareBeforeTheRoomIsEnteredSaysItFailed() throws Exception {
        // Opened without goLive, so the room has not been entered.
        ActivityController<LiveRoomPushActivity> host = open();
        host.get().findViewById(R.id.shareBtn).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // The failed share leaves the screen open.
        assertFalse(host.get().isFinishing());
        host.pause().stop().destroy();
    }
}
