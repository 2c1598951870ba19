/*
 * Tests the home tab's live-room list and the start-live button, using the seeded host 10002 and
 * the non-host 10001. Before each test the host gets a fresh room through the signed createRoom
 * call, so the list always has a live room, even after a test has ended a show. The package-level
 * helpers home and openFirstRoom find the live fragment inside the home tab and tap a room's
 * cover. Tapping opens LiveRoomPlayActivity with a roomId, which the tests compare against the
 * rooms the server holds. The main looper is advanced by hand wherever the app posts delayed work.
 */
package com.privera.xiugao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.aliyun.alivclive.room.LiveRoomPlayActivity;
import com.aliyun.alivclive.room.LiveRoomPushActivity;
import com.aliyun.alivclive.room.LiveRoomPushActivityTest;
import com.aliyun.alivclive.room.userlist.AlivcLiveUserInfo;
import com.aliyun.alivclive.setting.manager.AlivcLiveUserManager;
import com.aliyun.alivclive.utils.http.AlivcStsManager;
import com.aliyun.svideo.base.utils.SignUtils;
import com.aliyun.svideo.base.utils.UserManger;
import com.google.gson.Gson;
import com.privera.xiugao.R;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.launcher.PhoneLauncher;
import com.privera.xiugao.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The home tab's live rooms and the start of a live broadcast. */
@RunWith(RobolectricTestRunner.class)
public class TabLiveFragmentTest {

    @Before
    public void enableClicks() throws Exception {
        TestUtil.enableClicks();
    }

    /** The seeded host is live in a new room: an earlier test may have ended their show. */
    @Before
    public void hostIsLive() throws Exception {
        ServerStandIn.shared();
        String[] sign = SignUtils.getSign();
        // A code of 0 is the success the setup needs; any other code fails every test in the class
        // before it runs.
        assertEquals(0, Api.getInstance().getService().createRoom(sign[0], sign[1], "10002").toBlocking().first().code);
    }

    @After
    public void logout() {
        // Clears the singleton's user so a login does not carry over into the next test.
        UserManger.getInstance().user = null;
    }

    static TabLiveFragment home(MainActivity activity) throws Exception {
        // Assumes the home tab is the first fragment of the activity and that the live list sits
        // in its child container home_content; any other layout fails the casts.
        TabHomeFragment tab = (TabHomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TabLiveFragment live = (TabLiveFragment) tab.getChildFragmentManager().findFragmentById(R.id.home_content);
        RecyclerView rooms = (RecyclerView) live.getView().findViewById(R.id.recycler_view);
        // Rooms load asynchronously; the helper returns only once at least one row exists.
        TestUtil.waitFor("the rooms", () -> rooms.getChildCount() > 0);
        return live;
    }

    /** Taps the first room's cover and returns the room id the player is opened with. */
    static String openFirstRoom(MainActivity activity, TabLiveFragment live) {
        RecyclerView rooms = (RecyclerView) live.getView().findViewById(R.id.recycler_view);
        // The click goes to the row's image view, which is where the room-opening listener is
        // expected.
        rooms.getChildAt(0).findViewById(R.id.image).performClick();
        // Without a valid STS token the player opens after a refresh, 3 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Pops the started intent, so a second call sees only the rooms opened after this one.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomPlayActivity.class.getName(), play.getComponent().getClassName());
        return play.getStringExtra("roomId");
    }

    @Test
    public void aHostStartsLiveInANewRoomThatPullToRefreshLists() throws Exception {
        MainActivity activity = (MainActivity) PhoneLauncher.launch();
        TabLiveFragment live = home(activity);
        assertTrue(PhoneLauncher.texts(live.getView()).contains("主播安安"));
        // Kept so that the new room created by the host can be shown to differ from it.
        String before = openFirstRoom(activity, live);

        PlayActivity2Test.login("10002");
        // Sets the nickname on the logged-in user, since the test checks the list against this
        // name.
        UserManger.getInstance().user.nickname = "主播安安";
        live.getView().findViewById(R.id.startLive).performClick();
        // Each check advances the main looper by 100 ms until the push screen is among the started
        // intents; peek leaves that intent queued for the read after the room checks.
        TestUtil.waitFor("the push screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && LiveRoomPushActivity.class.getName().equals(next.getComponent().getClassName());
        });
        AlivcLiveUserInfo user = AlivcLiveUserManager.getInstance().getUserInfo(activity);
        assertEquals("10002", user.getUserId());
        // The room id is read through Gson's JSON tree of the user info object rather than through
        // an accessor.
        String room = new Gson().toJsonTree(user).getAsJsonObject().get("roomId").getAsString();
        assertTrue(ServerStandIn.shared().state().roomIds().contains(room));
        assertNotEquals(before, room);
        // Taken now so it can drive the host's LiveRoomPushActivity once the refresh checks are
        // done.
        Intent push = shadowOf(activity).getNextStartedActivity();

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) live.getView().findViewById(R.id.swipe_refresh_view);
        // Setting the spinner on and calling onRefresh directly stands in for the pull gesture;
        // the spinner turning off marks the reload as finished.
        swipe.setRefreshing(true);
        live.onRefresh();
        TestUtil.waitFor("the refresh", () -> !swipe.isRefreshing());
        // After the refresh the host's new room is the first entry.
        assertEquals(room, openFirstRoom(activity, live));

        // The host goes live and ends the show, the only one: a reload empties the list.
        ActivityController<LiveRoomPushActivity> host = LiveRoomPushActivityTest.goLive(
                Robolectric.buildActivity(LiveRoomPushActivity.class, push).setup());
        host.get().findViewById(R.id.close).performClick();
        // Runs the push screen through its remaining lifecycle, as leaving it would.
        host.pause().stop().destroy();
        // Ending the show is confirmed on the server's live membership for the room rather than in
        // the UI.
        TestUtil.waitFor("the show ended", () -> !ServerStandIn.shared().live().members(room).contains("10002"));
        // The room is tapped with the STS expired, and the reload lands within the 3 s wait.
        AlivcStsManager.getInstance().getStsToken().Expiration = "2000-01-01T00:00:00Z";
        RecyclerView rooms = (RecyclerView) live.getView().findViewById(R.id.recycler_view);
        rooms.getChildAt(0).findViewById(R.id.image).performClick();
        swipe.setRefreshing(true);
        live.onRefresh();
        TestUtil.waitFor("the refresh", () -> !swipe.isRefreshing());
        // The reload lands before the delayed open, and the list is already empty by then.
        assertEquals(0, rooms.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Even though the list is now empty, the delayed open still carries the room that was
        // tapped before the reload.
        assertEquals(room, shadowOf(activity).getNextStartedActivity().getStringExtra("roomId"));
    }

    @Test
    public void startLiveAsksForLoginAndSendsNonHostsToTheApplyPage() throws Exception {
        MainActivity activity = (MainActivity) PhoneLauncher.launch();
        TabLiveFragment live = home(activity);
        // With no user logged in, the button goes to LoginActivity.
        live.getView().findViewById(R.id.startLive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Flushes pending main-thread work before the login, so it does not run under the
        // logged-in user.
        shadowOf(Looper.getMainLooper()).idle();

        PlayActivity2Test.login("10001");
        live.getView().findViewById(R.id.startLive).performClick();
        // Deciding whether the member is a host takes a request, so the test waits for any started
        // intent.
        TestUtil.waitFor("the apply page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent apply = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("https://app.example/apply", apply.getStringExtra("url"));
        // The room list is not empty after the non-host's tap.
        assertFalse(ServerStandIn.shared().state().roomIds().isEmpty());
    }
}
