// Stands in for the Aliyun short-video SDK's VideoCodecs (not served by any registry).
package com.aliyun.svideo.sdk.external.struct.encoder;

/**
 * Video encoders the recorder can use: the device's hardware H.264 encoder, or a software one.
 */
public enum VideoCodecs {
    H264_HARDWARE,
    H264_SOFT_OPENH264,
    H264_SOFT_FFMPEG
}
