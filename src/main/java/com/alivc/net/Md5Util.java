/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the digest as lowercase hex through
 * HexCodec.
 */
package com.alivc.net;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String value) {
        return md5Encode(value, false);
    }

    private static String md5Encode(String value, boolean isUpperCase) {
        try {
            byte[] bytes = value.getBytes("UTF-8");
            return md5Digest(bytes, isUpperCase);
        } catch (UnsupportedEncodingException e) {
            // Checked encoding and algorithm errors are rethrown as RuntimeException, so md5
            // declares no throws clause; Java requires both UTF-8 and MD5, so these paths are not
            // expected to run.
            throw new RuntimeException("Error while encode string into bytes", e);
        }
    }

    private static String md5Digest(byte[] bytes, boolean isUpperCase) {
        MessageDigest msgDigest;
        try {
            msgDigest = MessageDigest.getInstance("MD5");
            msgDigest.reset();
            msgDigest.update(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Error while digest using md5", e);
        }

        byte[] result = msgDigest.digest();
        return HexCodec.encodeHex(result, isUpperCase);
    }
}
