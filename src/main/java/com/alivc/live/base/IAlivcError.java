package com.alivc.live.base;

/**
 * Minimum error contract; AlivcCommonError adds module and request id.
 */
public interface IAlivcError {
    /**
     * 获取错误码
     * @return
     */
    public int getErrorCode();

    /**
     * 获取错误信息
     * @return
     */
    public String getErrorMessage();
}
