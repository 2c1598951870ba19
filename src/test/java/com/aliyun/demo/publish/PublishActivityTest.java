/*
 * Drives PublishActivity under Robolectric against the backend that ServerStandIn serves. open
 * builds the screen and idles until the publish button is usable, and publish fills in the title,
 * clicks publish, then polls member_video_list until the titled video is listed and the screen has
 * finished. The draft test saves a copied video as a draft, reopens it from DraftListActivity,
 * publishes it, and then checks that no stored draft still points at that file. login and logout
 * write the shared UserManger user, so each test sets its own member.
 */
package com.aliyun.demo.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.common.utils.StorageUtils;
import com.aliyun.demo.MediaActivityTest;
import com.aliyun.demo.bean.Draft;
import com.aliyun.svideo.base.bean.User;
import com.aliyun.svideo.base.utils.FileUtils;
import com.aliyun.svideo.base.utils.SignUtils;
import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.bean.Video;
import com.privera.xiugao.launcher.PhoneLauncher;
import com.privera.xiugao.server.ServerStandIn;
import com.privera.xiugao.ui.DraftListActivity;
import com.privera.xiugao.ui.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;

/** Saving a video to the drafts box and publishing it from there. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    /** A seeded video, used as a finished video to publish. */
    static final String SEEDED_VIDEO = "b5d8e1f3a7c94d2e6f0a3b5c7d9e1f33";

    @After
    public void logout() {
        // UserManger is a singleton shared by every test in the run, so the user must be cleared
        // or the next test would start logged in.
        UserManger.getInstance().user = null;
        // Deleting the draft file under FileUtils.cachePath lets the next test start with an empty
        // drafts box.
        new File(FileUtils.cachePath, "draft").delete();
    }

    /**
     * Logs in without any server call by placing a User that holds only this id in the shared
     * UserManger.
     */
    public static void login(String id) {
        User user = new User();
        user.id = id;
        UserManger.getInstance().user = user;
    }

    /** Starts the publish screen with the intent its caller started, once its cover is made. */
    public static PublishActivity open(Intent intent) throws Exception {
        // The cover is not ready when setup returns, so the screen cannot be used until the wait
        // below passes.
        final PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        // The publish button stays disabled until the cover exists, so its enabled state is the
        // readiness signal; waitFor idles the main looper between checks and fails after 30 s.
        TestUtil.waitFor("the cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.publish).isEnabled();
            }
        });
        return activity;
    }

    /** Publishes under this title and waits until member_video_list lists it; its VOD id. */
    public static String publish(final PublishActivity activity, final String title, final String memberId) throws Exception {
        ((EditText) activity.findViewById(R.id.publish_title)).setText(title);
        activity.findViewById(R.id.publish).performClick();
        // This is a one-element array because the anonymous Callable can only capture effectively
        // final locals, yet it must hand the found id back.
        final String[] videoId = new String[1];
        TestUtil.waitFor("the video in member_video_list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String[] sign = SignUtils.getSign();
                // toBlocking().first() makes the Rx call synchronous inside each poll, so every
                // check waits for the server's answer.
                List<Video> videos = Api.getInstance().getService().getMemberVideoList(sign[0], sign[1], memberId)
                        .toBlocking().first().data;
                // Videos are matched by title only, and if several share a title the last one
                // listed wins, which is why each test uses its own title.
                for (Video video : videos) {
                    if (video.video_title.equals(title)) {
                        videoId[0] = video.video_id;
                    }
                }
                // Both conditions must hold, so publish does not return while the activity is
                // still at work after the video is listed.
                return videoId[0] != null && activity.isFinishing();
            }
        });
        // The stored file is checked as well, so a listed video whose file is empty fails here.
        assertTrue(ServerStandIn.shared().videoFile(videoId[0]).length() > 0);
        return videoId[0];
    }

    @Test
    public void draftIsListedAndPublishedFromTheList() throws Exception {
        // The launched activity supplies the context for the app's cache directory below.
        Activity main = PhoneLauncher.launch();
        login("10003");
        // The seeded video is copied into the app's cache under its own name, so the draft's
        // videoPath can be matched against this path at the end.
        File video = new File(StorageUtils.getCacheDirectory(main), "draft_test.mp4");
        Files.copy(ServerStandIn.shared().videoFile(SEEDED_VIDEO).toPath(), video.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // These are the same two extras the recorder hands on, so the screen treats the copy as a
        // finished video.
        PublishActivity publish = open(new Intent().putExtra("project_json_path", video.getPath())
                .putExtra("composed", true));
        ((EditText) publish.findViewById(R.id.publish_title)).setText("草稿里的视频");
        // One click turns the public switch off; this shows up later as is_public false in the
        // draft's intent and as a hidden video on the server.
        publish.findViewById(R.id.is_public).performClick();
        // Saving a draft finishes the screen at once, with no waiting, as the next assertion
        // checks.
        publish.findViewById(R.id.save_draft).performClick();
        assertTrue(publish.isFinishing());

        DraftListActivity drafts = Robolectric.buildActivity(DraftListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.recycler_view);
        // The list is filled through posted work, so the looper is drained before the first child
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("草稿里的视频", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Tapping a draft starts a new publish intent, which Robolectric records without creating
        // the screen, so it is read back below.
        list.getChildAt(0).performClick();
        Intent fromDraft = shadowOf(drafts).getNextStartedActivity();
        // Because the default here is true, this passes only when the extra is present and false.
        assertFalse(fromDraft.getBooleanExtra("is_public", true));
        // The draft carries a thumbnail file, so the reopened screen has a cover without making
        // one again.
        assertTrue(new File(fromDraft.getStringExtra("svideo_thumbnail")).isFile());

        PublishActivity again = open(fromDraft);
        assertEquals("草稿里的视频", ((EditText) again.findViewById(R.id.publish_title)).getText().toString());
        // publish types the same title again before clicking, so the draft's title is reused
        // unchanged.
        String videoId = publish(again, "草稿里的视频", "10003");
        assertTrue(ServerStandIn.shared().state().isHidden(videoId));
        // Draft removal after publishing is posted to the main looper, so the looper is drained
        // before the draft file is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked. An empty list also passes, so this loop checks that the draft was
        // removed, not that others remain.
        for (Draft draft : (List<Draft>) FileUtils.readBaseDataFromFile("draft")) {
            assertFalse(draft.videoPath.equals(video.getPath()));
        }
    }

    /**
     * The sound-only file has no picture to make a cover from, so the cover step fails with a
     * toast and both buttons stay disabled.
     */
    @Test
    public void withoutACoverNeitherPublishingNorSavingOpens() throws Exception {
        PhoneLauncher.launch();
        // open is not used here, because it would wait for a publish button that never enables and
        // then fail after 30 s.
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent()
                .putExtra("project_json_path", MediaActivityTest.soundOnly().getPath())
                .putExtra("composed", true)).setup().get();
        // The toast is the only visible sign that the failure has been handled, so the latest
        // toast text is polled.
        TestUtil.waitFor("the cover to fail", () -> "封面生成失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.findViewById(R.id.publish).isEnabled());
        assertFalse(publish.findViewById(R.id.save_draft).isEnabled());
    }

    /**
     * The title is checked before the login, so with neither one the title toast answers first.
     */
    @Test
    public void publishingNeedsATitleAndALogin() throws Exception {
        PhoneLauncher.launch();
        PublishActivity publish = open(new Intent()
                .putExtra("project_json_path", ServerStandIn.shared().videoFile(SEEDED_VIDEO).getPath())
                .putExtra("composed", true));
        publish.findViewById(R.id.publish).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        ((EditText) publish.findViewById(R.id.publish_title)).setText("没登录");
        // The looper is drained so any work posted by the text change has run before the click
        // reads the title.
        shadowOf(Looper.getMainLooper()).idle();
        publish.findViewById(R.id.publish).performClick();
        // No user is logged in, so the click starts LoginActivity instead of publishing.
        assertEquals(LoginActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        // The button stays enabled after the login screen is started.
        assertTrue(publish.findViewById(R.id.publish).isEnabled());
    }
}
