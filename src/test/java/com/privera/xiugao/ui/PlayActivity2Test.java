/*
 * Tests the PlayActivity2 video feed against the server that ServerStandIn.shared() returns and
 * its ServerState. open() starts the feed with the tapped video, a list type and a member id.
 * page() then steps the main looper until the fully visible item is an AliyunPlayerView whose
 * details are loaded and whose layer is gone. The tests act on that page through the tap, click
 * and share helpers and check both the views and the server state. Login is set directly on
 * UserManger and cleared after each test.
 */
package com.privera.xiugao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.alivclive.room.present.PresentDialog;
import com.aliyun.svideo.base.bean.User;
import com.aliyun.svideo.base.utils.SignUtils;
import com.aliyun.svideo.base.utils.UserManger;
import com.google.gson.Gson;
import com.privera.xiugao.R;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.bean.VideoInfo;
import com.privera.xiugao.server.ServerStandIn;
import com.privera.xiugao.server.ServerState;
import com.privera.xiugao.widget.AliyunPlayerView;
import com.privera.xiugao.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The video feed: its lists, paging and player, like and follow, gifts and the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivity2Test {

    /** Seeded videos: 1 and 2 by host 10002, the hidden 4 by 10001. */
    static final String VIDEO_1 = "3f1a6c0e9b2d4e7fa1c5b8d2e4f60a11";
    static final String VIDEO_2 = "7c2b9e4d1a3f4b6c8d0e2f4a6b8c0d22";
    static final String VIDEO_4 = "e9f2a4b6c8d04e1f3a5b7c9d1e3f5a44";

    @Before
    public void enableClicks() throws Exception {
        TestUtil.enableClicks();
    }

    @After
    public void logout() {
        UserManger.getInstance().user = null;
    }

    /**
     * Signs in by placing a User that has only an id on the shared UserManger; no login page is
     * involved.
     */
    static void login(String id) {
        User user = new User();
        user.id = id;
        UserManger.getInstance().user = user;
    }

    /** Opens the feed as the "me" tab does, with the tapped video (only video_url is read). */
    static PlayActivity2 open(int type, String mid, String videoUrl) throws Exception {
        // Called first so the server is ready when the activity loads its list.
        ServerStandIn.shared();
        // Gson builds a VideoInfo with only video_url set; every other field keeps its default.
        VideoInfo video = new Gson().fromJson("{\"video_url\":\"" + videoUrl + "\"}", VideoInfo.class);
        // type selects the list: 1 gives the videos of member mid and 2 the videos mid has liked,
        // while the feed tests use 0 with no mid.
        Intent intent = new Intent().putExtra("video", video).putExtra("type", type).putExtra("mid", mid);
        return Robolectric.buildActivity(PlayActivity2.class, intent).setup().get();
    }

    /** The page at rest on screen, once its details are loaded and its video is prepared. */
    static AliyunPlayerView page(PlayActivity2 activity) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        final LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        final AliyunPlayerView[] page = new AliyunPlayerView[1];
        // Each poll advances the main looper by 100 ms, then reads the holder at the first
        // completely visible position. A null holder, or a page with no videoinfo yet, means the
        // list is still settling.
        TestUtil.waitFor("a page that plays", () -> {
            idle(100);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(layout.findFirstCompletelyVisibleItemPosition());
            page[0] = holder == null ? null : (AliyunPlayerView) holder.itemView;
            // The layer view turning GONE is taken as the sign that the video is prepared.
            return page[0] != null && page[0].videoinfo != null
                    && page[0].findViewById(R.id.layer).getVisibility() == View.GONE;
        });
        return page[0];
    }

    static void tap(View view) {
        // A single ACTION_UP at (100, 100) is the tap the page receives; two of them in a row act
        // as a double tap in the tests below.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View page, int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when nothing was started. Reading the next intent also removes it, so each call
     * sees only newer starts.
     */
    static String nextActivity(PlayActivity2 activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static ShareDialog share(View page) {
        click(page, R.id.share);
        // The cast fails if the share click opened anything other than a ShareDialog, for example
        // when login was started instead.
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward and runs any posted work that falls due in that
        // span; the progress checks depend on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void feedOpensOnTheGivenVideoPlaysLoopsPausesAndPages() throws Exception {
        PlayActivity2 activity = open(0, null, VIDEO_1);
        AliyunPlayerView page = page(activity);
        assertEquals(VIDEO_1, page.videoinfo.video_url);
        assertEquals("今天的晚霞", text(page, R.id.video_title));
        assertEquals("主播安安", text(page, R.id.user_name));

        // First frame starts the progress bar, measured in ms of the 3 s video; it loops at the end.
        ProgressBar progress = (ProgressBar) page.findViewById(R.id.progressbar);
        // The bar's maximum is the clip length in milliseconds: 3000 for this 3-second video.
        assertEquals(3000, progress.getMax());
        // After 2100 ms the bar must be at 1500 or more, which leaves room for the time before the
        // first frame.
        idle(2100);
        int late = progress.getProgress();
        assertTrue("progress " + late, late >= 1500);
        // About 4100 ms in total is past the 3000 ms end, so the loop has restarted and the
        // progress is lower than before.
        idle(2000);
        assertTrue("looped " + progress.getProgress(), progress.getProgress() < late);

        // A tap pauses and freezes the bar; a tap more than 500 ms later resumes.
        View love = page.findViewById(R.id.love_layout);
        // One tap on the love layout pauses playback and shows the status icon.
        tap(love);
        assertFalse(page.playing);
        assertEquals(View.VISIBLE, page.findViewById(R.id.status).getVisibility());
        // The progress read after 1100 ms must stay the same across another 1500 ms while paused.
        idle(1100);
        int paused = progress.getProgress();
        idle(1500);
        assertEquals(paused, progress.getProgress());
        // Waits 600 ms of real time, over the 500 ms limit, so the next tap resumes playback
        // instead of forming a double tap.
        Thread.sleep(600);
        tap(love);
        assertTrue(page.playing);
        idle(1100);
        assertTrue(progress.getProgress() != paused);

        // Paging to the next video plays it and stops the released page, whose bar falls to 0.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The adapter position of the current page, used to check that paging lands on the next
        // item.
        int position = list.getChildAdapterPosition(page);
        list.smoothScrollToPosition(position + 1);
        // The smooth scroll needs looper time to run before the new page is looked for.
        idle(1000);
        AliyunPlayerView next = page(activity);
        assertEquals(position + 1, list.getChildAdapterPosition(next));
        assertTrue(next != page && !VIDEO_1.equals(next.videoinfo.video_url));
        idle(1100);
        assertTrue(((ProgressBar) next.findViewById(R.id.progressbar)).getProgress() > 0);
        // The released page's bar is reset to 0 once another page takes over.
        assertEquals(0, progress.getProgress());
    }

    @Test
    public void typeOneListsTheMembersVideosAndTypeTwoTheLikedOnes() throws Exception {
        // The two sign values are passed as the first two arguments of each direct service call.
        String[] sign = SignUtils.getSign();
        ServerStandIn.shared();
        // Fetches the member's list straight from the server with a blocking call, so the
        // adapter's count is compared without hard-coding the data.
        int memberVideos = Api.getInstance().getService().getMemberVideoList(sign[0], sign[1], "10002")
                .toBlocking().first().data.size();
        // type 1 with mid 10002 shows that member's videos, opening on VIDEO_2.
        PlayActivity2 members = open(1, "10002", VIDEO_2);
        assertEquals(VIDEO_2, page(members).videoinfo.video_url);
        assertEquals(memberVideos, ((RecyclerView) members.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        int liked = Api.getInstance().getService().getLikeVideoList(sign[0], sign[1], "10003")
                .toBlocking().first().data.size();
        // type 2 with mid 10003 lists the videos that member has liked.
        PlayActivity2 likes = open(2, "10003", VIDEO_1);
        assertEquals(VIDEO_1, page(likes).videoinfo.video_url);
        assertEquals(liked, ((RecyclerView) likes.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void withoutLoginEveryActionOpensLogin() throws Exception {
        PlayActivity2 activity = open(0, null, VIDEO_1);
        AliyunPlayerView page = page(activity);
        // Each action without a user starts login, and nextActivity consumes that intent, so each
        // check sees the one from its own click.
        for (int id : new int[]{R.id.heart, R.id.focus, R.id.comment, R.id.share, R.id.gift}) {
            click(page, id);
            assertEquals(LoginActivity.class.getName(), nextActivity(activity));
        }
        // Two taps form a double tap, which also asks for login.
        tap(page.findViewById(R.id.love_layout));
        tap(page.findViewById(R.id.love_layout));
        assertEquals(LoginActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void likeFollowCommentAndUserPage() throws Exception {
        login("10001");
        ServerState server = ServerStandIn.shared().state();
        PlayActivity2 activity = open(0, null, VIDEO_2);
        AliyunPlayerView page = page(activity);
        // The starting like state and count are recorded so the test holds whether or not VIDEO_2
        // starts out liked.
        boolean liked = server.isLiked("10001", VIDEO_2);
        int zan = Integer.parseInt(text(page, R.id.heart_text));

        click(page, R.id.heart);
        TestUtil.waitFor("like", () -> server.isLiked("10001", VIDEO_2) != liked
                && !String.valueOf(zan).equals(text(page, R.id.heart_text)));
        // The count moves by one in the direction of the toggle: 12 not liked becomes 13, and 12
        // already liked becomes 11.
        assertEquals(zan + (liked ? -1 : 1), Integer.parseInt(text(page, R.id.heart_text)));
        // A double tap toggles it back.
        View love = page.findViewById(R.id.love_layout);
        tap(love);
        tap(love);
        // The double tap toggles the like back, restoring both the server flag and the count
        // shown.
        TestUtil.waitFor("double tap", () -> server.isLiked("10001", VIDEO_2) == liked
                && String.valueOf(zan).equals(text(page, R.id.heart_text)));

        boolean following = server.isFollowing("10001", "10002");
        click(page, R.id.focus);
        // The focus label shows 已关注 while following and 关注 otherwise, so after a toggle from not
        // following it reads 已关注.
        TestUtil.waitFor("follow", () -> server.isFollowing("10001", "10002") != following
                && text(page, R.id.focus).equals(following ? "关注" : "已关注"));
        click(page, R.id.focus);
        TestUtil.waitFor("unfollow", () -> server.isFollowing("10001", "10002") == following
                && text(page, R.id.focus).equals(following ? "已关注" : "关注"));

        click(page, R.id.comment);
        Intent comment = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), comment.getComponent().getClassName());
        // Comments open in BrowserActivity at the video's comment_url, which ends with the video's
        // id.
        assertEquals(page.videoinfo.comment_url, comment.getStringExtra("url"));
        assertTrue(comment.getStringExtra("url").endsWith(VIDEO_2));
        assertEquals("评论", comment.getStringExtra("title"));

        click(page, R.id.user_photo);
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), user.getComponent().getClassName());
        // The avatar opens the owner's page, built from owner id 10002 and titled with the owner's
        // name.
        assertEquals("https://app.example/others_index?id=10002", user.getStringExtra("url"));
        assertEquals("主播安安", user.getStringExtra("title"));
    }

    @Test
    public void aGiftMovesItsPriceFromTheGiverToTheVideosOwner() throws Exception {
        login("10001");
        ServerState server = ServerStandIn.shared().state();
        // Both balances are read before the gift so that the change can be checked as a
        // difference.
        int giver = server.balance("10001");
        int owner = server.balance("10002");
        PlayActivity2 activity = open(0, null, VIDEO_2);
        click(page(activity), R.id.gift);
        // The gift dialog opens asynchronously, so the test waits until the latest dialog is a
        // PresentDialog that is showing.
        TestUtil.waitFor("the gift dialog", () -> ShadowDialog.getLatestDialog() instanceof PresentDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the giver's server balance after its label prefix.
        assertEquals("秀币余额：" + giver, ((TextView) dialog.findViewById(R.id.balance)).getText().toString());
        RecyclerView gifts = (RecyclerView) dialog.findViewById(R.id.present_list);
        TestUtil.waitFor("the gifts", () -> gifts.getChildCount() > 0);
        assertEquals("鲜花", ((TextView) gifts.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // Tapping the image, not the row, sends the gift.
        gifts.getChildAt(0).findViewById(R.id.image).performClick();
        TestUtil.waitFor("the gift", () -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // The first gift, id 1, costs 10: balances of 500 and 0 become 490 and 10.
        assertEquals(giver - 10, server.balance("10001"));
        assertEquals(owner + 10, server.balance("10002"));
        // The newest recorded gift names VIDEO_2 and gift id 1.
        ServerState.GiftGiven given = server.giftsGiven().get(server.giftsGiven().size() - 1);
        assertEquals(VIDEO_2, given.video_id);
        assertEquals("1", given.gift_id);
    }

    @Test
    public void aGiftBeyondTheBalanceShowsTheServersMessage() throws Exception {
        login("10003");
        ServerState server = ServerStandIn.shared().state();
        int before = server.balance("10003");
        PlayActivity2 activity = open(0, null, VIDEO_2);
        click(page(activity), R.id.gift);
        TestUtil.waitFor("the gift dialog", () -> ShadowDialog.getLatestDialog() instanceof PresentDialog);
        RecyclerView gifts = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.present_list);
        // Waits for at least three gifts so that index 2 exists.
        TestUtil.waitFor("the gifts", () -> gifts.getChildCount() > 2);
        // The third gift costs 1000, more than this member has.
        gifts.getChildAt(2).findViewById(R.id.image).performClick();
        // The server refuses, its message is shown as a toast, and the balance stays unchanged.
        TestUtil.waitFor("the refusal", () -> "秀币余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server.balance("10003"));
    }

    @Test
    public void ownVideoSheetTogglesPrivacyAndDeletes() throws Exception {
        login("10001");
        ServerState server = ServerStandIn.shared().state();
        // type 1 with the viewer's own id opens VIDEO_4, the hidden video of member 10001.
        PlayActivity2 activity = open(1, "10001", VIDEO_4);
        AliyunPlayerView page = page(activity);
        assertEquals(VIDEO_4, page.videoinfo.video_url);

        // The starting privacy is recorded so the test works whichever way VIDEO_4 begins.
        boolean hidden = server.isHidden(VIDEO_4);
        ShareDialog dialog = share(page);
        // For the owner, the sheet shows delete and a privacy item whose text names the current
        // state.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.delete).getVisibility());
        assertEquals(hidden ? "私密" : "公开", ((TextView) dialog.findViewById(R.id.privalege_text)).getText().toString());
        dialog.findViewById(R.id.privalege).performClick();
        assertFalse(dialog.isShowing());
        // A switch flips both the server's hidden flag and the page's is_show, where hidden maps
        // to is_show 0: a video that was hidden ends with is_show 1.
        TestUtil.waitFor("switched", () -> server.isHidden(VIDEO_4) != hidden && page.videoinfo.is_show == (hidden ? 1 : 0));

        dialog = share(page);
        assertEquals(hidden ? "公开" : "私密", ((TextView) dialog.findViewById(R.id.privalege_text)).getText().toString());
        dialog.findViewById(R.id.privalege).performClick();
        TestUtil.waitFor("switched back", () -> server.isHidden(VIDEO_4) == hidden && page.videoinfo.is_show == (hidden ? 0 : 1));

        // The delete is confirmed both by a toast and by the server's deleted flag.
        share(page).findViewById(R.id.delete).performClick();
        TestUtil.waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.isDeleted(VIDEO_4));
        // The feed drops the page, and the member's other video plays in its place.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Exactly one item is left, so member 10001 had two videos in this list.
        assertEquals(1, list.getAdapter().getItemCount());
        TestUtil.waitFor("the other video", () -> {
            idle(100);
            // Polls in 100 ms steps until the single remaining child plays the member's other
            // video.
            return list.getChildCount() == 1 && "b5d8e1f3a7c94d2e6f0a3b5c7d9e1f33".equals(page(activity).videoinfo.video_url);
        });
        // The own video's page hides 关注; reused for another member's video it shows it again.
        AliyunPlayerView own = page(activity);
        assertEquals(View.GONE, own.findViewById(R.id.focus).getVisibility());
        String[] sign = SignUtils.getSign();
        // Loads VIDEO_2's details as member 10001 into the same view, so the focus button's
        // visibility is worked out again for a different owner.
        own.setVideoInfo(Api.getInstance().getService().getVideoinfo(sign[0], sign[1], VIDEO_2, "10001").toBlocking().first().data);
        assertEquals(View.VISIBLE, own.findViewById(R.id.focus).getVisibility());
    }

    @Test
    public void downloadWatermarksIntoDcimThenSharesToAnAppAndLinkSavesTheQrCode() throws Exception {
        login("10001");
        PlayActivity2 activity = open(0, null, VIDEO_2);
        AliyunPlayerView page = page(activity);
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        // The output file is named after the owner's id, 10002.
        File out = new File(dcim, "10002.mp4");

        ShareDialog dialog = share(page);
        // Not the member's own video: no delete and no privacy.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.delete).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.privalege).getVisibility());
        // The download is finished once the success toast appears, after which the file must be
        // non-empty.
        dialog.findViewById(R.id.download).performClick();
        TestUtil.waitFor("the download", () -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(out.length() > 0);
        // The plain download is replaced by the watermarked copy named after the owner.
        assertFalse(new File(dcim, VIDEO_2 + ".mp4").exists());
        // Runs ffprobe on the host, so it must be on the PATH, to print the first video stream's
        // width and height as CSV; the watermarked file must be 320 by 568.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0", out.getPath()).start();
        assertEquals("320,568", new String(probe.getInputStream().readAllBytes()).trim());

        // With WeChat installed, its share button downloads again and then opens WeChat.
        ComponentName weixin = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity for that package so the share button finds the app
        // installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(weixin);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(weixin, launcher);
        // Deleting the file and clearing the toasts shows that the share button downloads again on
        // its own.
        out.delete();
        ShadowToast.reset();
        share(page).findViewById(R.id.weixin_friends).performClick();
        // peekNextStartedActivity leaves the intent queued, and the wait ends once an activity in
        // that package has been started.
        TestUtil.waitFor("WeChat", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && "com.tencent.mm".equals(next.getComponent().getPackageName());
        });
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        assertTrue(out.length() > 0);

        share(page).findViewById(R.id.link).performClick();
        // The link item writes exactly one qr_*.png into DCIM, and the filter counts only those
        // files.
        String[] qr = dcim.list((dir, name) -> name.startsWith("qr_") && name.endsWith(".png"));
        assertNotNull(qr);
        assertEquals(1, qr.length);
        assertTrue(new File(dcim, qr[0]).length() > 0);
    }
}
