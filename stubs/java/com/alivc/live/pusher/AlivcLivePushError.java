// Stands in for the Aliyun live push SDK's AlivcLivePushError (not served by any registry).
package com.alivc.live.pusher;

/**
 * An error the pusher reports, with its code and message.
 */
public class AlivcLivePushError {

    private final int mCode;
    private final String mMsg;

    public AlivcLivePushError(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
