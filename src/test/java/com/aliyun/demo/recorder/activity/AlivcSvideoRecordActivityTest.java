/*
 * Drives AlivcSvideoRecordActivity as started from the launcher's record menu. startFromMenu logs
 * a member in, taps a menu item and returns the intent it started; open builds the recorder from
 * that intent; recordClip holds recording for a span of virtual time; and waitForPublish waits for
 * the recorder to finish and returns its next intent. The tests publish two joined clips and
 * measure the uploaded file with ffprobe, step through the filter button's cycle, and check the
 * minimum length, delete and the maximum length. ffprobe must be on the PATH.
 */
package com.aliyun.demo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.demo.publish.PublishActivity;
import com.aliyun.demo.publish.PublishActivityTest;
import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.launcher.PhoneLauncher;
import com.privera.xiugao.server.ServerStandIn;
import com.privera.xiugao.widget.MenuDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** Recording clips with the settings MainActivity's menu starts the screen with, then publishing. */
@RunWith(RobolectricTestRunner.class)
public class AlivcSvideoRecordActivityTest {

    @After
    public void logout() {
        // The member set by startFromMenu lives in the shared UserManger and would otherwise
        // outlast the test.
        UserManger.getInstance().user = null;
    }

    /** Logs in, opens the record button's menu and taps the item; the intent it started. */
    public static Intent startFromMenu(String memberId, int item) throws Exception {
        // An earlier test may have ended right after a click and left ButterKnife's debounce shut;
        // re-enabling it keeps the menu clicks below from being dropped.
        TestUtil.enableClicks();
        Activity main = launch();
        // The member is set after launch and before the record button is tapped.
        PublishActivityTest.login(memberId);
        main.findViewById(R.id.record_video).performClick();
        ((MenuDialog) ShadowDialog.getLatestDialog()).findViewById(item).performClick();
        // The menu item starts the activity through posted work, so the looper runs it before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the intent is returned, because Robolectric records a start without creating the
        // activity; the caller builds it.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the app and waits until it has copied its assets and listed the filters. */
    static Activity launch() throws Exception {
        // The record button is disabled until the assets are copied, so its enabled state is the
        // signal polled below.
        final Activity main = PhoneLauncher.launch();
        TestUtil.waitFor("the asset copy", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.record_video).isEnabled();
            }
        });
        return main;
    }

    /**
     * Every recorder test runs as member 10001 through the recorder menu item.
     */
    static AlivcSvideoRecordActivity open() throws Exception {
        return Robolectric.buildActivity(AlivcSvideoRecordActivity.class,
                startFromMenu("10001", R.id.recorder)).setup().get();
    }

    /** Records a clip of this many seconds and waits until it is written. */
    static void recordClip(final AlivcSvideoRecordActivity activity, int seconds) throws Exception {
        // The first click starts recording and the second stops it; the virtual time advanced in
        // between is the clip length.
        activity.findViewById(R.id.record).performClick();
        // idleFor moves Robolectric's clock forward and runs the delayed messages due in that
        // span, so the seconds pass in simulated time rather than real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        activity.findViewById(R.id.record).performClick();
        // The delete button enables once a clip exists, which marks that the clip has been
        // written.
        TestUtil.waitFor("the clip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.delete).isEnabled();
            }
        });
    }

    /**
     * When recording ends the recorder joins the clips and finishes itself; the next started
     * intent is what it hands on.
     */
    static Intent waitForPublish(final AlivcSvideoRecordActivity activity) throws Exception {
        TestUtil.waitFor("the joined video", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void recordedClipsArePublishedToTheMembersVideos() throws Exception {
        AlivcSvideoRecordActivity activity = open();
        // The clips are 10 s and 6 s long, so the joined video should run about 16 s.
        recordClip(activity, 10);
        recordClip(activity, 6);
        activity.findViewById(R.id.next).performClick();
        Intent publish = waitForPublish(activity);
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());

        // The video is published as 10001, the member open logged in, so that member's list is the
        // one polled.
        String videoId = PublishActivityTest.publish(PublishActivityTest.open(publish), "录的第一条", "10001");
        // Resolution mode 1 at ratio 9:16, and the two clips joined.
        String[] probe = ffprobe(ServerStandIn.shared().videoFile(videoId)).split("\\s+");
        // The first field is the first video stream's width and height, joined by a comma.
        assertEquals("480,854", probe[0]);
        // The duration is 10 + 6 = 16 seconds, allowing 0.2 s for joining and encoding.
        assertEquals(16.0, Double.parseDouble(probe[1]), 0.2);
    }

    @Test
    public void theFiltersCopiedAtTheFirstStartAreOffered() throws Exception {
        // The filter view shows the current filter's name, and each click moves on to the next
        // filter.
        TextView filter = (TextView) open().findViewById(R.id.filter);
        List<String> offered = new ArrayList<>();
        // Four reads cover the original plus three copied filters. The order of those three is not
        // fixed, so they are compared as a set.
        for (int i = 0; i < 4; i++) {
            offered.add(filter.getText().toString());
            filter.performClick();
        }
        assertEquals("原画", offered.get(0));
        assertEquals(new HashSet<>(Arrays.asList("黑白", "暖阳", "清凉")), new HashSet<>(offered.subList(1, 4)));
        // After four clicks the cycle is back at its first entry.
        assertEquals("原画", filter.getText().toString());
    }

    /** "width,height duration" of a video file. */
    public static String ffprobe(File file) throws Exception {
        // -select_streams v:0 limits stream entries to the first video stream, and csv=p=0 prints
        // bare values: "width,height" on one line and the duration on the next. After trim and the
        // caller's whitespace split this gives, for example, ["480,854", "16.0"].
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0", file.getPath()).start();
        // Standard output is read to its end before waitFor, so a full pipe cannot stall the
        // process; -v error keeps standard error short.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return output;
    }

    /**
     * The minimum blocks next, delete empties the progress, and the maximum ends recording without
     * a second click.
     */
    @Test
    public void nextWaitsForTheMinimumDeleteDropsAClipAndTheMaximumEndsTheRecording() throws Exception {
        AlivcSvideoRecordActivity activity = open();
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.record_progress);
        recordClip(activity, 10);
        // A single 10 s clip is below the minimum, so next neither finishes the screen nor starts
        // anything.
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Delete drops the only clip, so progress returns to 0 and delete disables with nothing
        // left to drop.
        activity.findViewById(R.id.delete).performClick();
        assertEquals(0, progress.getProgress());
        assertFalse(activity.findViewById(R.id.delete).isEnabled());

        // Recording is started once and never stopped by a click; the 40 s of virtual time run
        // past the maximum, which ends recording and hands on by itself.
        activity.findViewById(R.id.record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(waitForPublish(activity).getStringExtra("project_json_path").endsWith(".mp4"));
        // Progress stays at 29000 even though 40 s passed, so recording was cut off at the
        // maximum.
        assertEquals(29000, progress.getProgress());
    }
}
