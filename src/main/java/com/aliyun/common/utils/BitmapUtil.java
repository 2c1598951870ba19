package com.aliyun.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * Bitmap decoding that reports failure as null instead of throwing.
 */
public class BitmapUtil {

    /**
     * Decodes the file with the given options; null when the file can't be decoded or the bitmap
     * does not fit in memory.
     */
    public static Bitmap safeDecodeFile(String fileName, BitmapFactory.Options options) {
        try {
            // Returns null without throwing when the file is missing or not an image. With
            // inJustDecodeBounds set, it returns null and only fills options.
            return BitmapFactory.decodeFile(fileName, options);
        } catch (OutOfMemoryError e) {
            Log.e("AliYunLog", "out of memory decoding " + fileName, e);
            return null;
        }
    }
}
