/*
 * Wraps Toast.makeText with LENGTH_SHORT, so callers show a message in one call.
 */
package com.aliyun.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts.
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
