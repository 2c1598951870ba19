// Stands in for the Aliyun live push SDK's AlivcEncodeModeEnum (not served by any registry).
package com.alivc.live.pusher;

/**
 * Hardware or software encoding, for audio or video.
 */
public enum AlivcEncodeModeEnum {
    Encode_MODE_HARD,
    Encode_MODE_SOFT
}
