/*
 * Starts the import screen with the intent the editor menu entry builds, checks it asks the
 * gallery for a video, and feeds it results through Robolectric's ShadowActivity. A picked video
 * is imported and then published with PublishActivityTest's helpers, and ffprobe checks the
 * published file's size and length. A cancelled pick or an audio-only pick ends the screen without
 * a publish screen. The ffmpeg and ffprobe tools run as external processes.
 */
package com.aliyun.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.aliyun.demo.publish.PublishActivityTest;
import com.aliyun.demo.recorder.activity.AlivcSvideoRecordActivityTest;
import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.server.ServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** Importing a gallery video with the settings MainActivity's menu starts the screen with. */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    @After
    public void logout() {
        // Clears the logged-in user that startFromMenu set, so the next test starts logged out.
        UserManger.getInstance().user = null;
    }

    @Test
    public void pickedVideoIsScaledAndPublished() throws Exception {
        final MediaActivity activity = Robolectric.buildActivity(MediaActivity.class,
                AlivcSvideoRecordActivityTest.startFromMenu("10002", R.id.editor)).setup().get();
        // The gallery request is already made during setup.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());

        // The seeded video 2 is 320x568 and 4 s long.
        File gallery = ServerStandIn.shared().videoFile("7c2b9e4d1a3f4b6c8d0e2f4a6b8c0d22");
        // The OK result carries the seeded video's file URI, as a gallery would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        TestUtil.waitFor("the imported video", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen finishes once the import has ended.
                return activity.isFinishing();
            }
        });
        Intent publish = shadowOf(activity).getNextStartedActivity();
        // publish() returns the id the published video is stored under.
        String videoId = PublishActivityTest.publish(PublishActivityTest.open(publish), "导入的视频", "10002");
        // Ratio mode 3 keeps the source's ratio at 720 wide.
        String[] probe = AlivcSvideoRecordActivityTest.ffprobe(ServerStandIn.shared().videoFile(videoId)).split("\\s+");
        // A 320×568 source scaled to 720 wide gives 568 × 720 / 320 = 1278 high.
        assertEquals("720,1278", probe[0]);
        // The length may differ from the source's 4 s by up to 0.2 s.
        assertEquals(4.0, Double.parseDouble(probe[1]), 0.2);
    }

    @Test
    public void leavingTheGalleryOrPickingASoundImportsNothing() throws Exception {
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class,
                AlivcSvideoRecordActivityTest.startFromMenu("10002", R.id.editor)).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick must end the screen at once.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        // Reopened with the same intent for the second case.
        final MediaActivity again = Robolectric.buildActivity(MediaActivity.class, activity.getIntent()).setup().get();
        pick = shadowOf(again).getNextStartedActivityForResult();
        shadowOf(again).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(soundOnly())));
        TestUtil.waitFor("the import to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });
        // A file with no picture ends with the "视频处理失败" toast.
        assertEquals("视频处理失败", ShadowToast.getTextOfLatestToast());
        // Only galleries were opened, and no publish screen.
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_PICK, next.getAction());
        }
    }

    /** A gallery item with sound and no picture: one second of AAC. */
    public static File soundOnly() throws Exception {
        File sound = File.createTempFile("sound", ".m4a");
        // lavfi's sine source makes 1 s of 440 Hz tone, encoded as AAC. -y overwrites the empty
        // temp file.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=1", "-c:a", "aac", sound.getPath()).inheritIO().start();
        // A non-zero exit code from ffmpeg fails the test.
        assertEquals(0, ffmpeg.waitFor());
        return sound;
    }
}
