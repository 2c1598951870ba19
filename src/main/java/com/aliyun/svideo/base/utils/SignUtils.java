/*
 * Builds a request signature: a 14-digit local-time timestamp paired with the lowercase hex MD5 of
 * a fixed prefix joined with that timestamp.
 */
package com.aliyun.svideo.base.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignUtils {

    private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");


    /**
     * Both constants hold the same base address, one with a trailing slash and one without.
     */
    public static final String BASE_URL = "https://server.example/";

    public static final String BASE_URL1 = "https://server.example";

    /**
     * Index 0 holds the timestamp and index 1 holds its signature, and both come from the same
     * Date.
     */
    public static String[] getSign(){
        String[] result = new String[2];
        String timestamp = mSimpleDateFormat.format(new Date());
        Log.d("Utils", "getSign: " + timestamp);
        result[0]=timestamp;
        result[1]=MD5("SIGN_SALT_PLACEHOLDER" + timestamp);
        return result;
    }

    public static String MD5(String sSecret) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            // getBytes uses the platform default charset.
            byte[] btInput = sSecret.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            // A 16-byte digest gives 32 hex characters, two per byte.
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to an int, so the mask keeps only the high nibble:
                // 0xFF is -1, shifts to 0x0FFFFFFF and masks to 0xf.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return "";
        }
    }


}
