// Stands in for the Aliyun live push SDK's AlivcFpsEnum (not served by any registry).
package com.alivc.live.pusher;

/**
 * Push frame rates. No caller names a frame rate, so none is listed here.
 */
public enum AlivcFpsEnum {
}
