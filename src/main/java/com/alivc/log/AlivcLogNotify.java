package com.alivc.log;

/**
 * 日志事件回调接口
 */

public interface AlivcLogNotify {

    /**
     * 日志文件打包成功
     *
     * @param aliCloudLog 日志对象
     * @param path 打包文件地址
     */
    void onAlivcLogCreateFileSuccess(AlivcLog aliCloudLog, String path);

    /**
     * 日志压缩文件上传成功
     *
     * @param aliCloudLog 日志对象
     * @param url 服务端日志地址
     * @param path 打包文件地址
     */
    void onAlivcLogUploadFileSuccess(AlivcLog aliCloudLog,String path, String url);
}
