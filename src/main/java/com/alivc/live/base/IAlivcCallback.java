package com.alivc.live.base;

/**
 * The error type is bounded to IAlivcError so failures always expose a code and message.
 */
public interface IAlivcCallback<S, T extends IAlivcError> {

    /**
     * 执行成功的call back
     * @param success
     *        success 执行成功执行返回的数据类型
     */
    public void onSuccess(S success);

    /**
     * 执行失败的call back
     * @param error
     *        execption 错误信息
     */
    public void onFailure(T error);
}
