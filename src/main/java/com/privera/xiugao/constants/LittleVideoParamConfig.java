package com.privera.xiugao.constants;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;

/**
 * Fixed output settings of the short-video screens.
 */
public class LittleVideoParamConfig {

    /**
     * Settings for importing and editing a video; they match the record screen's crop mode and
     * quality.
     */
    public static class Editor {
        /**
         * Changing either value makes imported videos differ from recorded ones in crop or
         * quality.
         */
        public static final VideoDisplayMode VIDEO_SCALE = VideoDisplayMode.SCALE;
        public static final VideoQuality VIDEO_QUALITY = VideoQuality.HD;
    }
}
