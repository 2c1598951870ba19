/*
 * Supplies the SDK version string used in event report data.
 */
package com.alivc.live.base;

/**
 * 获取版本信息
 */
public class AlivcSdkVersion {


    public static String getVersion() {
        return VERSION_NAME;
    }

    /**
     * 当前版本
     */
    private static String VERSION_NAME = "v1.2.0";
}
