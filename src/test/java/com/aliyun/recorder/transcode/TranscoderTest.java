/*
 * Builds a 3-second clip with ffmpeg from a 440 Hz tone and a 64x64 red picture, runs transcode on
 * a worker thread while the test thread idles the main looper, and then inspects the output with
 * ffprobe. Called with 1000 and 1500, transcode must return true and write an AAC file of 1.5 s ±
 * 0.1 that has no video stream.
 */
package com.aliyun.recorder.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privera.xiugao.TestUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** Trimming a clip's sound to an AAC file; transcode blocks until the main looper has released it. */
@RunWith(RobolectricTestRunner.class)
public class TranscoderTest {

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    @Test
    public void trimsTheClipsSoundToAnAacFile() throws Exception {
        File clip = new File(mTemp.getRoot(), "clip.mp4");
        // The exit code must be 0, so a missing or failing ffmpeg fails here rather than in a
        // later step.
        assertEquals(0, new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=3",
                "-f", "lavfi", "-i", "color=c=red:s=64x64:d=3",
                "-c:v", "mpeg4", "-c:a", "aac", clip.getPath()).start().waitFor());
        // The output file is only named here; transcode writes it.
        File music = new File(mTemp.getRoot(), "music.m4a");

        Transcoder transcoder = new Transcoder();
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The app calls transcode off the main thread: the main looper has to run the release.
        new Thread(() -> result.set(transcoder.transcode(clip.getPath(), music.getPath(), 1000, 1500))).start();
        // waitFor idles the main looper on the test thread, and that is what lets the worker's
        // transcode return.
        TestUtil.waitFor("transcode", () -> result.get() != null);
        transcoder.release();

        assertTrue(result.get());
        Process probe = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error",
                "-show_entries", "stream=codec_name,codec_type:format=duration", "-of", "default=nw=1",
                music.getPath()).start();
        String info = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(info, info.contains("codec_name=aac"));
        assertFalse(info, info.contains("codec_type=video"));
        // The regex keeps only the number after duration=, and (?s) lets .* cross lines; for
        // example, output ending in duration=1.500000 gives 1.5.
        double seconds = Double.parseDouble(info.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        assertEquals(1.5, seconds, 0.1);
    }
}
