package com.alivc.live.base;

/**
 * SDK-internal errors and system errors arrive through separate callbacks, with the reporting
 * instance typed as T.
 */
public interface IAlivcErrorListener<T> {
    /**
     * SDK 内部抛出错误回调
     * @param instance instance
     * @param error error
     */

    public void onSDKError(T instance, AlivcCommonError error);

    /**
     * 系统回调错误回调
     * @param instance instance
     * @param error error
     */
    public void onSystemError(T instance, AlivcCommonError error);
}
