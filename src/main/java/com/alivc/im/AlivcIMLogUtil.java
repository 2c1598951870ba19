package com.alivc.im;

import com.alivc.log.AlivcLog;

/**
 * Log of the IM layer, written through the library's AlivcLog so its switch and level apply.
 */
public class AlivcIMLogUtil {
    /**
     * The tag and message pass through unchanged; no IM prefix is added.
     */
    public static void d(String tag, String msg) {
        AlivcLog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        AlivcLog.e(tag, msg);
    }
}
