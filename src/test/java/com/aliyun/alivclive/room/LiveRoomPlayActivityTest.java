/*
 * Drives the viewer's screen under Robolectric against the shared in-process server, whose state
 * the test reads directly, with the host side built from LiveRoomPushActivityTest's helpers.
 * watch() and chat() are also used by the host's test. The single test runs in order, each step on
 * the room state the earlier ones left. The host goes live. The viewer joins, chats, likes and
 * gives a gift that must move equal amounts between the two balances, then shares. The viewer
 * re-enters to find the chat history, and after the host leaves, sharing fails.
 */
package com.aliyun.alivclive.room;

import static com.aliyun.alivclive.room.LiveRoomPushActivityTest.HOST;
import static com.aliyun.alivclive.room.LiveRoomPushActivityTest.chatShows;
import static com.aliyun.alivclive.room.LiveRoomPushActivityTest.close;
import static com.aliyun.alivclive.room.LiveRoomPushActivityTest.roomId;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.alivclive.R;
import com.aliyun.alivclive.room.present.PresentDialog;
import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.server.ServerStandIn;
import com.privera.xiugao.server.ServerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A viewer watching the seeded host's open room, opened with TabLiveFragment's extras. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomPlayActivityTest {

    @After
    public void logout() {
        // Clearing the user logs out before the next test. idle() runs the main looper's pending
        // tasks so none spill into it.
        UserManger.getInstance().user = null;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The viewer's screen on the open room, once it is in the room and the host's stream plays. */
    static ActivityController<LiveRoomPlayActivity> watch(String id, String nickname) throws Exception {
        LiveRoomPushActivityTest.login(id, nickname);
        // HOST fills the streamer, anchor and anchor member ids, as the room list's extras would.
        Intent intent = new Intent().putExtra("member_id", id).putExtra("roomId", roomId())
                .putExtra("streamerId", HOST).putExtra("anchorId", HOST).putExtra("anchor_member_id", HOST)
                .putExtra("profile_photo", "https://app.example/avatar/10002.png").putExtra("nickname", "主播安安")
                .putExtra("cover", "https://app.example/cover/20001.png");
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<LiveRoomPlayActivity> controller = Robolectric.buildActivity(LiveRoomPlayActivity.class, intent).setup();
        View cover = controller.get().findViewById(R.id.cover);
        View send = controller.get().findViewById(R.id.send);
        // The screen counts as ready once send is enabled and the cover has gone, meaning the room
        // is entered and the stream plays.
        TestUtil.waitFor("the room and the host's stream", () -> send.isEnabled() && cover.getVisibility() == View.GONE);
        return controller;
    }

    /** Types and sends a chat line, and waits until the room has taken it. */
    static void chat(LiveRoomPlayActivity activity, String text) throws Exception {
        EditText input = (EditText) activity.findViewById(R.id.chat_input);
        input.setText(text);
        activity.findViewById(R.id.send).performClick();
        // The cleared input is taken as the sign that the room took the line.
        TestUtil.waitFor("the chat sent", () -> input.getText().length() == 0);
    }

    @Test
    public void aViewerWatchesChatsLikesGivesTheHostAGiftAndShares() throws Exception {
        ActivityController<LiveRoomPushActivity> host = LiveRoomPushActivityTest.goLive();
        ActivityController<LiveRoomPlayActivity> viewer = watch("10001", "小秀");
        assertEquals("主播安安", ((TextView) viewer.get().findViewById(R.id.nickname)).getText().toString());

        chat(viewer.get(), "你好");
        ListView chat = (ListView) viewer.get().findViewById(R.id.chat_list);
        // A chat row reads nickname, a full-width colon, then the text. chatShows also requires
        // white text.
        TestUtil.waitFor("my chat line", () -> chatShows(chat, "小秀：你好"));
        viewer.get().findViewById(R.id.like).performClick();
        TextView likes = (TextView) viewer.get().findViewById(R.id.like_count);
        // Only "not 0" is required, since the like lifts the count from zero.
        TestUtil.waitFor("the like count", () -> !likes.getText().toString().equals("0"));

        ServerState state = ServerStandIn.shared().state();
        // Both balances are read before the gift so the change can be measured.
        int giver = state.balance("10001");
        int receiver = state.balance(HOST);
        viewer.get().findViewById(R.id.gift).performClick();
        TestUtil.waitFor("the gift dialog", () -> ShadowDialog.getLatestDialog() instanceof PresentDialog
                && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView gifts = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.present_list);
        TestUtil.waitFor("the gifts", () -> gifts.getChildCount() > 0);
        // Sends the first gift in the dialog.
        gifts.getChildAt(0).findViewById(R.id.image).performClick();
        TestUtil.waitFor("the gift paid", () -> state.balance("10001") < giver);
        // What the giver lost must equal what the host gained. For example, 100 → 90 for the giver
        // means the host gains 10.
        assertEquals(giver - state.balance("10001"), state.balance(HOST) - receiver);

        // Kept because viewer is reassigned below.
        LiveRoomPlayActivity watching = viewer.get();
        watching.findViewById(R.id.shareBtn).performClick();
        TestUtil.waitFor("the share sheet", () -> shadowOf(watching).peekNextStartedActivity() != null);
        // The started activity wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(watching).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the host's nickname with "的直播间 " and the play URL the service gives
        // for this room and host.
        assertEquals("主播安安的直播间 " + LiveRoomPushActivityTest.service().playUrl(roomId(), HOST),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Back in the room, the earlier chat is there from the start.
        close(viewer, "10001");
        // Re-entering starts a fresh screen, so the line must come from the room's history.
        viewer = watch("10001", "小秀");
        ListView history = (ListView) viewer.get().findViewById(R.id.chat_list);
        TestUtil.waitFor("the chat history", () -> chatShows(history, "小秀：你好"));
        // Once the show ends the room has no host's play address, which the room reports.
        close(host, HOST);
        // With the host gone, the room has no play address to share.
        viewer.get().findViewById(R.id.shareBtn).performClick();
        TestUtil.waitFor("分享失败", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        close(viewer, "10001");
    }
}
