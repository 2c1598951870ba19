package com.alivc.net;

import android.util.Log;

/**
 * Debug log of the HTTP and NTP traffic, to logcat. Off until AlivcNetManager.setLogEnable(true).
 */
public class NetLogger {
    /**
     * Starts false, so nothing reaches logcat until enable() is called.
     */
    private static boolean sEnabled = false;

    public static void enable() {
        sEnabled = true;
    }

    public static void disable() {
        sEnabled = false;
    }

    /**
     * Writes at debug level only, whatever the content.
     */
    public static void log(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, msg);
        }
    }
}
