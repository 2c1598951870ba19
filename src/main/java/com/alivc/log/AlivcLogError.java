/*
 * Error codes reported by the native log library, each constant holding the int code it was built
 * with; getLogError turns a native code back into a constant.
 */
package com.alivc.log;

public enum AlivcLogError {
    LogOK(0),

    /**
     * 参数错误
     */
    LogParameterError(1),

    /**
     * 初始话失败
     */
    LogInitFailed(2),

    /**
     * 文件打开失败
     */
    LogOpenFileFailed(3),

    /**
     * 文件关闭失败
     */
    LogCloseFileFailed(4),

    /**
     * 文件创建失败
     */
    LogCreateFileFailed(5),

    /**
     * 日志目录出错
     */
    LogCreateLogDirFailed(6),

    /**
     * 文件读取失败
     */
    LogReadFileError(6),

    /**
     * 文件写入失败
     */
    LogWriteFileError(7),

    /**
     * 上传失败
     */
    LogUploadFailed(8),

    /**
     * 压缩打包失败
     */
    LogCompressFileFailed(9),
    /**
     * 日志文件超过最大限制
     */
    LogFileSizeOverLimit(10);

    private int mError = 0;

    AlivcLogError(int error){
        mError = error;
    }

    /**
     * A linear scan in declaration order returns the first constant with a matching code; an
     * unknown code, such as -1 or 11, yields LogOK.
     */
    public static AlivcLogError getLogError(int error){
        AlivcLogError[] errors = AlivcLogError.values();
        for (AlivcLogError logError: errors) {
            if ( logError.mError == error) {
                return logError;
            }
        }
        return LogOK;
    }

    int getErrorCode(){
        return mError;
    }
}
