/*
 * Checks AlivcLog against the alivc.log file it writes into a temporary folder. With the level at
 * warn, only the warn and error lines may appear. A fresh instance that is reset must still write
 * info lines. The instance is a shared singleton, so restoreDefaults puts back the info level and
 * print-only mode after each test.
 */
package com.alivc.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** AlivcLog's level filter, through the native alivc_log library and the file it writes. */
@RunWith(RobolectricTestRunner.class)
public class AlivcLogTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void restoreDefaults() {
        AlivcLog.getInstance().setLevel(AlivcLogLevel.AlivcLogLevelInfo);
        AlivcLog.getInstance().enableDebug(AlivcLogMode.AlivcLogModePrint);
    }

    @Test
    public void messagesBelowTheLevelAreDroppedAndTheRestWritten() throws Exception {
        AlivcLog log = AlivcLog.getInstance();
        // File mode together with the folder path makes the log write alivc.log there.
        log.enableDebug(AlivcLogMode.AlivcLogModePrintAndFile);
        log.setFilePath(mFolder.getRoot().getPath());
        log.setLevel(AlivcLogLevel.AlivcLogLevelWarn);

        // One message at each level in rising order; the two below warn must not reach the file.
        AlivcLog.d("AlivcLogTest", "debug-line");
        AlivcLog.i("AlivcLogTest", "info-line");
        AlivcLog.w("AlivcLogTest", "warn-line");
        AlivcLog.e("AlivcLogTest", "error-line");

        String written = new String(Files.readAllBytes(new File(mFolder.getRoot(), "alivc.log").toPath()),
                StandardCharsets.UTF_8);
        assertFalse(written, written.contains("debug-line"));
        assertFalse(written, written.contains("info-line"));
        assertTrue(written, written.contains("warn-line"));
        assertTrue(written, written.contains("error-line"));
    }

    @Test
    public void aResetKeepsTheDefaultLoggingOn() throws Exception {
        // A log that was never told to enable or disable its output.
        ReflectionHelpers.setStaticField(AlivcLog.class, "sAlivcLog", null);
        // getInstance builds a new log because the static field was cleared.
        AlivcLog log = AlivcLog.getInstance();
        log.setFilePath(mFolder.getRoot().getPath());

        // A reset on a log whose output was never switched must leave default logging on, which
        // the info line reaching the file shows.
        log.reset();
        AlivcLog.i("AlivcLogTest", "after-reset");

        String written = new String(Files.readAllBytes(new File(mFolder.getRoot(), "alivc.log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(written, written.contains("after-reset"));
    }
}
