package com.alivc.net;

import android.util.Base64;

/**
 * Base64 text of a byte array; the flags are android.util.Base64's (2 = NO_WRAP).
 */
public class Base64Codec {
    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
