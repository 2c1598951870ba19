package com.privera.xiugao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Waiting for work on background threads (Rx, OkHttp, the stand-ins) to reach the main looper, and
 * ButterKnife's click debounce.
 */
public class TestUtil {

    /** Idles the main looper until the condition holds, failing after 30 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall time, not looper time: 30 s from now.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idles first, so results posted from background threads run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition met at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Gives the background threads time to move on between checks.
            Thread.sleep(20);
        }
    }

    /**
     * Lets ButterKnife's clicks through again. Its debounce shuts all clicks until a message posted
     * by the last click runs, and Robolectric drops pending messages when a test ends, so a test
     * that ends right after a click would leave every later test's clicks ignored.
     */
    public static void enableClicks() throws Exception {
        // A private static field, so it is set with a null target; renaming it in ButterKnife
        // makes this throw NoSuchFieldException.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }
}
