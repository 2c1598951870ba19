package com.privera.xiugao.utils;

import android.util.Log;

/**
 * Logging helpers.
 */
public class LogUtils {
    private static final String TAG = "xiugao";

    /**
     * Prints the throwable's stack trace to the log.
     */
    public static void printStackTrace(Throwable throwable) {
        // Written as one error entry under the tag xiugao.
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
