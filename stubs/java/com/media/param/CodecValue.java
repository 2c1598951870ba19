// Stands in for the native media library's codec values (com.media.param; the library is not
// served anywhere). Each value is the name of the ffmpeg encoder that does the same job, which is
// what the NativeTranscode stand-in hands to ffmpeg.
package com.media.param;

/**
 * Codec choices for a native transcoder's {@link ParamKey#AudioCodecIdKey}.
 */
public enum CodecValue {
    /**
     * AAC from the device's hardware encoder.
     */
    HardwareAAC("aac");

    private final String mValue;

    CodecValue(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
