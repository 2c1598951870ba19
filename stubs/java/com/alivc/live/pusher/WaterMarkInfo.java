// Stands in for the Aliyun live push SDK's WaterMarkInfo (not served by any registry).
package com.alivc.live.pusher;

/**
 * One watermark on the pushed picture. Callers only keep lists of them, so it holds nothing.
 */
public class WaterMarkInfo {
}
