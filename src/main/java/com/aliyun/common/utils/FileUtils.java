package com.aliyun.common.utils;

/**
 * Where the SDK's native parts keep their scratch files.
 */
public class FileUtils {

    /**
     * The process's temporary directory; on Android the runtime points java.io.tmpdir at the
     * app's cache directory.
     */
    public static String getTempDirectoryPath() {
        // Only reads the property; the directory is neither created nor checked.
        return System.getProperty("java.io.tmpdir");
    }
}
