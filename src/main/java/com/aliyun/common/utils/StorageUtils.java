package com.aliyun.common.utils;

import android.content.Context;

import java.io.File;

/**
 * Picks the directory the app keeps its working files in.
 */
public class StorageUtils {

    /**
     * The app's cache directory on external storage, or the internal cache directory when external
     * storage is not available.
     */
    public static File getCacheDirectory(Context context) {
        // Null when external storage is unmounted or unavailable, hence the fallback to the
        // internal cache.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
