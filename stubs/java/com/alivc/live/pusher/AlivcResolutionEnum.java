// Stands in for the Aliyun live push SDK's AlivcResolutionEnum (not served by any registry).
package com.alivc.live.pusher;

/**
 * Push resolutions.
 */
public enum AlivcResolutionEnum {
    RESOLUTION_180P,
    RESOLUTION_240P,
    RESOLUTION_360P,
    RESOLUTION_480P,
    RESOLUTION_540P,
    RESOLUTION_720P
}
