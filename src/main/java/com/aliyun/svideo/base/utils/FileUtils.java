package com.aliyun.svideo.base.utils;

import android.content.Context;

import com.aliyun.common.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Holds the app's cache path and reads the data files kept there.
 */
public class FileUtils {

    /**
     * The cache directory with a trailing separator, so a file name can be appended directly. Set
     * by initSDCard.
     */
    public static String cachePath;

    /**
     * Sets cachePath to the app's cache directory and creates the directory if needed.
     */
    public static void initSDCard(Context context) {
        File dir = StorageUtils.getCacheDirectory(context);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers build paths as cachePath + name, e.g. ".../cache/" +
        // "data.bin".
        cachePath = dir.getAbsolutePath() + File.separator;
    }

    /**
     * Creates the file, and its parent directories, if it does not exist yet.
     */
    public static void makesureFileExist(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // Returns false and leaves the file untouched when it already exists. A failure is
            // only printed.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the Java-serialized object stored under this name in cachePath; null when there is no
     * such file or it cannot be read.
     */
    public static Object readBaseDataFromFile(String name) {
        // initSDCard must run first; otherwise cachePath is null and the path starts with "null".
        File file = new File(cachePath + name);
        if (!file.exists()) {
            return null;
        }
        // try-with-resources closes the stream on every path, including a failed read.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the object Java-serialized under this name in cachePath, for readBaseDataFromFile;
     * false when it cannot be written.
     */
    public static boolean writeBaseDataToFile(String name, Object data) {
        // Opening the stream replaces any earlier file of this name, even if writeObject then
        // fails.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cachePath + name))) {
            out.writeObject(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
