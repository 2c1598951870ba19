// Stands in for the Aliyun short-video SDK's FlashType (not served by any registry).
package com.aliyun.svideo.sdk.external.struct.recorder;

/**
 * Camera flash modes; TORCH keeps the light on while recording.
 */
public enum FlashType {
    ON,
    OFF,
    AUTO,
    TORCH
}
