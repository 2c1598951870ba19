package com.aliyun.demo.recorder.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.aliyun.common.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the recorder's bundled resources (filters and the like) out of the app's assets.
 */
public class Common {

    private static final String TAG = "Common";
    /**
     * Used both as the assets folder and as the name of the target folder.
     */
    private static final String ASSET_DIR = "AliyunDemo";

    /**
     * Copies the assets folder "AliyunDemo" with everything under it to
     * cache directory/AliyunDemo/. Blocks, so run it off the main thread. Files that cannot be read
     * are logged and skipped.
     */
    public static void copyAll(Context context) {
        File target = new File(StorageUtils.getCacheDirectory(context), ASSET_DIR);
        copyAssetDir(context.getAssets(), ASSET_DIR, target);
    }

    /**
     * AssetManager.list gives the children of a folder and nothing for a file, so an entry with
     * children is copied as a folder and any other as a file. Some asset managers list every file
     * below a folder by its path from there (e.g. "filter/heibai/config.json"); such a file is
     * copied to the same path, its folders made first.
     */
    private static void copyAssetDir(AssetManager assets, String assetPath, File target) {
        String[] names;
        try {
            names = assets.list(assetPath);
        } catch (IOException e) {
            Log.e(TAG, "copyAll: cannot list " + assetPath, e);
            return;
        }
        if (names == null || names.length == 0) {
            return;
        }
        // Folders are made only for entries that have children.
        target.mkdirs();
        for (String name : names) {
            String childPath = assetPath + "/" + name;
            File childTarget = new File(target, name);
            // A failed listing leaves children null, so the entry is copied as a file.
            String[] children = null;
            try {
                children = assets.list(childPath);
            } catch (IOException e) {
                Log.e(TAG, "copyAll: cannot list " + childPath, e);
            }
            if (children != null && children.length > 0) {
                copyAssetDir(assets, childPath, childTarget);
            } else {
                copyAssetFile(assets, childPath, childTarget);
            }
        }
    }

    private static void copyAssetFile(AssetManager assets, String assetPath, File target) {
        // Makes the parents for names that carry a path from the listed folder.
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(assetPath);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.e(TAG, "copyAll: cannot copy " + assetPath, e);
        }
    }
}
