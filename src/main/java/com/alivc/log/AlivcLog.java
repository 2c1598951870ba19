/*
 * A Java front end for a native logging library. It is a lazily created singleton that filters
 * messages by an enable flag and a level, hands them to native methods, and receives file and
 * upload events back through private callback methods. Most setters keep a Java copy of what they
 * pass to native code, so reset can destroy and recreate the native object and then replay the
 * settings. Most operations first check nativeHandler and do nothing when it is zero. The static
 * d, i, w and e helpers go through getInstance, so the first log call may also create the instance
 * and run initNative.
 */
package com.alivc.log;

/**
 * 日志
 */

public class AlivcLog {

    static {
        // Runs once when the class is initialized, before any native method can be called; if the
        // library cannot be loaded, UnsatisfiedLinkError propagates from class initialization.
        System.loadLibrary("alivc_log");
    }
    /**
     * No Java code here assigns this field past its initializer; while it reads zero, each guarded
     * method returns without effect.
     */
    private long nativeHandler = 0;

    /*********************************   接口定义（Start）   *********************************/

    /**
     * 日志级别
     */
    private int mAlivcLogLevel = AlivcLogLevel.AlivcLogLevelInfo.getLevel();

    /**
     * debug日志输出控制
     */
    private boolean mLogEnable = true;

    /**
     * 日志输出模式
     */
    private AlivcLogMode mAlivcLogMode;

    /**
     * 设置日志文件路径
     */
    private String mFilePath;

    /**
     * 设置日志文件最大存储大小
     */
    private long mFileMaxSize = -1;

    /**
     * 设置AppId
     */
    private String mAppId;

    /**
     * 设置UUID
     */
    private String mUUID;

    /**
     * 配置日志上传完成后删除日志文件
     */
    private Boolean mRemoveFileUploaded = null;


    /**
     * 配置Oss服务器Host地址。
     */
    private String mOssHost;

    /**
     * 配置Oss访问Id。
     */
    private String mOssAccessId;

    /**
     * 配置Oss访问Key。
     */
    private String mOssAccessKey;

    /**
     * 用于配置Sts令牌。
     */
    private String mOssToken;

    /**
     * 日志上传服务器端的Session ID。
     */
    private String mOssSessionId;

    /**
     * 日志上传文件在上传服务器上的路径。
     */
    private String mOssBucket;

    /**
     * Set only after setOssConfig has passed its null check and reached native code, so reset
     * replays the OSS settings only when all four values are known to be non-null and the replay
     * cannot throw.
     */
    private boolean hadSettleConfig = false;

    /**
     * 用于刷新oss信息
     *
     * @param ossHost      oss服务器地址
     * @param ossAccessID  Oss服务器访问id用于认证
     * @param ossAccessKey Oss服务器访问key用于认证
     * @param secSessionToken Oss服务器临时sts令牌用于认证
     */
    private native void setOssConfigNative(String ossHost,String ossAccessID, String ossAccessKey, String secSessionToken);

    /**
     * 用于日志上传成功或失败的回调
     */
    private AlivcLogNotify logListener = null;

    /**
     * Receives file-creation and upload failures translated to AlivcLogError; it is separate from
     * logListener, which only gets successes.
     */
    private AlivcLogErrorListener errorListener = null;

    /**
     * 获实例
     */
    private static AlivcLog sAlivcLog = null;

    /*********************************   接口定义（End）   *********************************/

    private AlivcLog() {
        // Native setup runs during construction, before getInstance hands the instance out.
        initNative();
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static AlivcLog getInstance() {
        // Locking on the class object makes the null check and the creation atomic, so concurrent
        // first calls still produce one instance.
        synchronized (AlivcLog.class) {
            if (sAlivcLog == null) {
                sAlivcLog = new AlivcLog();
            }
            return sAlivcLog;
        }
    }

    /**
     * Static shortcuts through the singleton; each applies the same enable and level filters as
     * the matching instance method.
     */
    public static void d(String msg) {
        getInstance().debug(msg);
    }

    public static void d(String tag, String msg) {
        getInstance().debug(tag, msg);
    }

    public static void i(String msg) {
        getInstance().info(msg);
    }

    public static void i(String tag, String msg) {
        getInstance().info(tag, msg);
    }

    public static void w(String msg) {
        getInstance().warn(msg);
    }

    public static void w(String tag, String msg) {
        getInstance().warn(tag, msg);
    }

    public static void e(String msg) {
        getInstance().error(msg);
    }

    public static void e(String tag, String msg) {
        getInstance().error(tag, msg);
    }

    /**
     * 设置日志上传模式
     *
     * @param mode
     */
    public void enableDebug(AlivcLogMode mode) {
        // The flag is stored before the handler check but the mode only after it, so with no
        // native object the mode is not kept for reset.
        mLogEnable = true;
        if (nativeHandler == 0) {
            return;
        }
        mAlivcLogMode = mode;
        enableLogNative(true, mode.getMode());
    }


    public void disableDebug() {
        mLogEnable = false;
        if (nativeHandler == 0) {
            return;
        }
        // Clearing the stored mode means a later reset will not call enableDebug with an old mode
        // while logging is off.
        mAlivcLogMode = null;
        enableLogNative(false,0);
    }

    /**
     * 设置日志输出等级
     *
     * @param level
     */
    public void setLevel(AlivcLogLevel level) {
        setLevel(level.getLevel());
    }

    private void setLevel(int level) {
        // The level is stored before the handler check, unlike most setters, so it is kept even
        // without a native object and reset reapplies it.
        mAlivcLogLevel = level;
        if (nativeHandler == 0) {
            return;
        }
        setLevelNative(level);
    }

    /**
     * 设置AppId
     */
    public void setAppId(String appId) {
        if (nativeHandler == 0) {
            // With no native object the value is dropped without being stored, so reset cannot
            // replay it; the other guarded setters behave the same way.
            return;
        }
        mAppId = appId;
        setAppIdNative(appId);
    }

    public void setUUID(String uuid){
        if (nativeHandler == 0) {
            return;
        }
        mUUID = uuid;
        setUUIDNative(uuid);
    }

    /**
     * 设置Oss服务器地址
     */
    public void setOssConfig(String ossHost,String ossAccessID, String ossAccessKey, String secSessionToken) {
        // All four values are required, and this check runs before the handler check, so null
        // input throws even without a native object.
        if (ossHost == null ||  ossAccessID == null||ossAccessKey == null || secSessionToken == null ){
            throw new IllegalArgumentException("illegal config, ak & sk & token & expire & logStore & sessionId & uuid cannot be null !s");
        }

        if (nativeHandler == 0) {
            return;
        }
        mOssHost=ossHost;
        mOssAccessId=ossAccessID;
        mOssAccessKey=ossAccessKey;
        mOssToken=secSessionToken;
        setOssConfigNative(ossHost,ossAccessID, ossAccessKey, secSessionToken);
        hadSettleConfig=true;
    }

    /**
     * 设置日志上传服务器端的Session ID
     *
     * @param sessionId
     */
    public void setOssSessionId(String sessionId) {
        if (nativeHandler == 0) {
            return;
        }
        mOssSessionId = sessionId;
        setOssSessionIdNative(mOssSessionId);
    }

    /**
     * 设置日志上传服务器端的Bucket Name
     *
     * @param bucketName
     */
    public void setOssBucket(String bucketName) {
        if (nativeHandler == 0) {
            return;
        }
        mOssBucket = bucketName;
        setOssBucketNative(mOssBucket);
    }

    /**
     * 刷新sts, 当sts过期后使用该接口刷新sts
     *
     * @param accessID
     * @param accessKey
     * @param secSessionToken
     *
     */
    public void refreshSts(final String accessID, final String accessKey, final String secSessionToken,final String sessionId) {
        // These credentials are not stored, so a reset replays the values from setOssConfig and
        // setOssSessionId instead.
        if (nativeHandler == 0) {
            return;
        }
        refreshStsNative(accessID, accessKey, secSessionToken,sessionId);
    }

    /**
     * 上传文件
     */
    public void uploadFile() {
        if (nativeHandler == 0) {
            return;
        }
        uploadFileNative();
    }

    /**
     * 重置日志参数
     */
    public void reset() {
        if (nativeHandler == 0) {
            return;
        }

        // The native object is torn down and rebuilt first. Every call below then goes through the
        // public setters, which store each value again and push it to the new native object.
        destoryNative();

        initNative();

        //重新配置所有参数
        // Logging enabled by default, with no mode ever set, stays on as the new native object
        // starts.
        if (mLogEnable && mAlivcLogMode != null) {
            enableDebug(mAlivcLogMode);
        } else if (!mLogEnable) {
            disableDebug();
        }

        // The level is always reapplied because it always has a value. String settings are
        // replayed only when non-null and non-empty, the size only when positive (the -1 default
        // means never set), and the removal flag only when its Boolean is not null.
        setLevel(mAlivcLogLevel);
        if (mFilePath != null && !"".equals(mFilePath)) {
            setFilePath(mFilePath);
        }
        if (mFileMaxSize > 0) {
            setFileMaxSize(mFileMaxSize);
        }

        if (mAppId != null && !"".equals(mAppId)) {
            setAppId(mAppId);
        }

        if (mUUID != null && !"".equals(mUUID)) {
            setUUID(mUUID);
        }

        if (mRemoveFileUploaded != null) {
            removeLogFileAfterUpload(mRemoveFileUploaded);
        }

        if (hadSettleConfig) {
            setOssConfig(mOssHost,mOssAccessId, mOssAccessKey, mOssToken);
        }

        if (mOssSessionId != null && !"".equals(mOssSessionId)) {
            setOssSessionId(mOssSessionId);
        }

        if (mOssBucket != null && !"".equals(mOssBucket)) {
            setOssBucket(mOssBucket);
        }
    }

    /**
     * 日志上传之后删除日志文件
     *
     * @param removeFile
     */
    public void removeLogFileAfterUpload(boolean removeFile) {
        if (nativeHandler == 0) {
            return;
        }
        // Kept as a Boolean so reset can tell never set (null) apart from false.
        mRemoveFileUploaded = removeFile;
        removeFileAfterUploadNative(removeFile);
    }

    /**
     * 日志监听器
     *
     * @param notify
     */
    public void setLogNotify(AlivcLogNotify notify) {
        // Listeners are set without the handler check and are not touched by reset, since they
        // live only on the Java side.
        logListener = notify;
    }

    /**
     * 日志错误监听器
     * @param listener
     */
    public void setLogErrorListener(AlivcLogErrorListener listener) {
        errorListener = listener;
    }


    /**
     * 设置日志文件输出路径
     *
     * @param path 文件夹路径
     */
    public void setFilePath(String path) {
        if (nativeHandler == 0) {
            return;
        }
        mFilePath = path;
        setFilePathNative(path);
    }

    /**
     * 最大日志文件
     *
     * @param maxSize 文件大小
     */
    public void setFileMaxSize(long maxSize) {
        if (nativeHandler == 0) {
            return;
        }
        mFileMaxSize = maxSize;
        setFileMaxSizeNative(maxSize);
    }


    /**
     * Debug
     * Debug信息
     *
     * @param msg 打印的日志信息
     */
    public void debug(String msg) {
        // A message passes when its level is at least the set level, so the default Info level
        // drops debug messages and lets warnings and errors through.
        if (mLogEnable && mAlivcLogLevel <= AlivcLogLevel.AlivcLogLevelDebug.getLevel()) {
            if (nativeHandler == 0) {
                return;
            }
            logNative(AlivcLogLevel.AlivcLogLevelDebug.getLevel(),msg);
        }
    }

    /**
     * Applies the same filter as debug(msg); the tag is passed to native code as the module name.
     */
    public void debug(String tag, String msg) {
        if (mLogEnable && mAlivcLogLevel <= AlivcLogLevel.AlivcLogLevelDebug.getLevel()) {
            if (nativeHandler == 0) {
                return;
            }
            logTagNative(AlivcLogLevel.AlivcLogLevelDebug.getLevel(),tag,msg);
        }
    }

    /**
     * Info
     * 关键流程信息
     *
     * @param msg 打印的日志信息
     */
    public void info(String msg) {
        // Info checks only the enable flag and not the level, so info messages pass even when the
        // level is Warn or Error.
        if (!mLogEnable) {
            return;
        }
        if (nativeHandler == 0) {
            return;
        }
        logNative(AlivcLogLevel.AlivcLogLevelInfo.getLevel(),msg);
    }

    public void info(String tag,String msg) {
        if (!mLogEnable) {
            return;
        }
        if (nativeHandler == 0) {
            return;
        }
        logTagNative(AlivcLogLevel.AlivcLogLevelInfo.getLevel(),tag,msg);
    }


    /**
     * Warn
     * 警告信息
     *
     * @param msg 打印的日志信息
     */
    public void warn(String msg) {
        // With the level at Error (3), the test 3 <= 2 fails and warnings are dropped, while
        // errors pass since 3 <= 3.
        if (mLogEnable && mAlivcLogLevel <= AlivcLogLevel.AlivcLogLevelWarn.getLevel()) {
            if (nativeHandler == 0) {
                return;
            }
            logNative(AlivcLogLevel.AlivcLogLevelWarn.getLevel(),msg);
        }
    }

    public void warn(String tag,String msg) {
        if (mLogEnable && mAlivcLogLevel <= AlivcLogLevel.AlivcLogLevelWarn.getLevel()) {
            if (nativeHandler == 0) {
                return;
            }
            logTagNative(AlivcLogLevel.AlivcLogLevelWarn.getLevel(),tag,msg);
        }
    }

    /**
     * Error
     * 错误信息
     *
     * @param msg 打印的日志信息
     */
    public void error(String msg) {
        if (mLogEnable && mAlivcLogLevel <= AlivcLogLevel.AlivcLogLevelError.getLevel()) {
            if (nativeHandler == 0) {
                return;
            }
            logNative(AlivcLogLevel.AlivcLogLevelError.getLevel(),msg);
        }
    }

    public void error(String tag,String msg) {
        if (mLogEnable && mAlivcLogLevel <= AlivcLogLevel.AlivcLogLevelError.getLevel()) {
            if (nativeHandler == 0) {
                return;
            }
            logTagNative(AlivcLogLevel.AlivcLogLevelError.getLevel(),tag,msg);
        }
    }

    /*********************************   接口定义（End）   *********************************/


    /********************************    native函数（Start） ***********************************/

    private native void initNative();

    /**
     * native 日志输出控制
     *
     * @param mode
     */
    private native void enableLogNative(boolean enable, int mode);

    /**
     * native 设置日志等级
     *
     * @param level
     */
    private native void setLevelNative(int level);

    /**
     * 刷新sts
     */
    private native void refreshStsNative(String accessID, String accessKey, String secSessionToken, String sessionId);

    /**
     * 设置日志上传服务器端的Session ID
     *
     * @param sessionId
     */
    private native void setOssSessionIdNative(String sessionId);

    /**
     * 设置日志上传服务器端的Bucket Name
     *
     * @param bucketName
     */
    private native void setOssBucketNative(String bucketName);

    /**
     * 设置AppId
     */
    private native void setAppIdNative(String appId);

    /**
     * 设置UUID
     */
    private native void setUUIDNative(String uuid);

    /**
     * 日志文件最大size
     *
     * @param maxFileSize 文件的最大size
     */
    private native void setFileMaxSizeNative(long maxFileSize);

    /**
     * 输出日志
     */
    private native void logNative(int level, String msg);

    /**
     * 输出带模块标签的日志
     */
    private native void logTagNative(int level, String module, String msg);

    /**
     * 析构nalive对象
     */
    private native void destoryNative();

    private native void uploadFileNative();

    private native void setFilePathNative(String filePath);

    private native void removeFileAfterUploadNative(boolean removeFile);

    /********************************    native函数（End） ***********************************/


    /********************************    native回调函数（Start） ***********************************/

    //上传成功回调
    private void onUploadFileSuccess(String filePath, String url) {
        // These callbacks are private and are not called from the Java code here; each one drops
        // its event when no matching listener is set.
        if (logListener != null) {
            logListener.onAlivcLogUploadFileSuccess(this, filePath, url);
        }
    }

    //上传失败回调
    private void onUploadFileFail(String filePath, int errorId) {
        if (errorListener != null) {
            // The numeric code is mapped through getLogError; the file path is not passed on to
            // the listener.
            errorListener.onError(AlivcLogError.getLogError(errorId));
        }
    }

    private void onCreateFileFail(int errorId) {
        if (errorListener != null) {
            errorListener.onError(AlivcLogError.getLogError(errorId));
        }
    }

    //打包成功回调
    private void onCreateFileSuccess(String filePath) {
        if (logListener != null) {
            logListener.onAlivcLogCreateFileSuccess(this, filePath);
        }
    }

    /********************************    native回调函数（End） ***********************************/
}
