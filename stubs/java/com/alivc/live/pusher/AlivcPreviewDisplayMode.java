// Stands in for the Aliyun live push SDK's AlivcPreviewDisplayMode (not served by any registry).
package com.alivc.live.pusher;

/**
 * How the preview fits its view: whole picture inside the view, or the view filled and cropped.
 */
public enum AlivcPreviewDisplayMode {
    ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FIT,
    ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL
}
