// Stands in for the Aliyun player SDK's AliyunErrorCode (not served by any registry). The codes are
// the ones com.alivc.live.base.AlivcCommonError holds under the same names.
package com.alivc.player;

/**
 * Player error codes, as reported to MediaPlayer.MediaPlayerErrorListener.
 */
public enum AliyunErrorCode {
    ALIVC_ERR_AUTH_EXPIRED(4002),
    ALIVC_ERR_INVALID_INPUTFILE(4003),
    ALIVC_ERROR_LOADING_TIMEOUT(4008),
    ALIVC_ERR_ILLEGALSTATUS(4521);

    private final int mCode;

    AliyunErrorCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
