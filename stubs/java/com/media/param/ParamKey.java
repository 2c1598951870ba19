// Stands in for the native media library's parameter keys (com.media.param; the library is not
// served anywhere). Keys are plain strings, as the native side reads them.
package com.media.param;

/**
 * Names of the extra parameters a native transcoder takes.
 */
public enum ParamKey {
    /**
     * Which encoder writes the audio track; its value is a {@link CodecValue}.
     */
    AudioCodecIdKey("audio_codec_id");

    private final String mKey;

    ParamKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
