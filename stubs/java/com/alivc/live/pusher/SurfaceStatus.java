// Stands in for the Aliyun live push SDK's SurfaceStatus (not served by any registry).
package com.alivc.live.pusher;

/**
 * Life cycle of a preview surface.
 */
public enum SurfaceStatus {
    UNINITED,
    CREATED,
    RECREATED,
    CHANGED,
    DESTROYED
}
