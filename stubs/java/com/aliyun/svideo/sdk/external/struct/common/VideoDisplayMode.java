// Stands in for the Aliyun short-video SDK's VideoDisplayMode (not served by any registry).
package com.aliyun.svideo.sdk.external.struct.common;

/**
 * How a picture is fitted to the output frame: SCALE keeps the whole picture and letterboxes it,
 * FILL crops it to cover the frame.
 */
public enum VideoDisplayMode {
    SCALE,
    FILL
}
