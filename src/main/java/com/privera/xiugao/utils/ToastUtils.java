package com.privera.xiugao.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user.
 */
public class ToastUtils {

    /**
     * Toast has to be shown from a thread with a Looper, usually the main thread.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast only knows two lengths, so anything above 2 seconds is shown long.
     */
    public static void showToast(Context context, String msg, int durationMs) {
        // Exactly 2000 ms still counts as short.
        Toast.makeText(context, msg, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
