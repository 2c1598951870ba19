// Stands in for the Aliyun short-video SDK's VideoQuality (not served by any registry).
package com.aliyun.svideo.sdk.external.struct.common;

/**
 * Encoding quality levels, from super-high (SSD) down to extra-poor (EPD).
 */
public enum VideoQuality {
    SSD,
    HD,
    SD,
    LD,
    PD,
    EPD
}
