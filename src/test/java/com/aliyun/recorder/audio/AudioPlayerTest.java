package com.aliyun.recorder.audio;

import static org.junit.Assert.assertEquals;

import com.privera.xiugao.TestUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** Playing a range of a music file through to the player's completion callback. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    @Test
    public void playsTheRangeThroughToTheCallback() throws Exception {
        File music = new File(mTemp.getRoot(), "music.m4a");
        // Absolute path to ffmpeg; one second of sine, written as m4a.
        assertEquals(0, new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=1", music.getPath()).start().waitFor());
        AudioPlayer player = new AudioPlayer();
        player.setSource(music.getPath(), 200_000, 500_000, 1_000_000, 1f, false);
        AtomicInteger completions = new AtomicInteger();
        player.play();
        // The player exists only once play() has run, so the callback is set afterwards.
        player.setCallback(completions::incrementAndGet);
        // Passes only at a count of exactly one; a second completion before the check would make
        // it time out.
        TestUtil.waitFor("completion", () -> completions.get() == 1);
        // Stops the player so it does not outlive the test.
        player.stop();
    }
}
