// Stands in for the Aliyun VOD upload SDK's VODSVideoUploadCallback (not served by any registry).
package com.alibaba.sdk.android.vod.upload;

/**
 * Told once how an upload ended, on the upload's own thread.
 */
public interface VODSVideoUploadCallback {

    /**
     * imageUrl is where the service serves the cover.
     */
    void onUploadSucceed(String videoId, String imageUrl);

    /**
     * code is the service's error code, or "NoAnswer" when no usable answer came.
     */
    void onUploadFailed(String code, String message);
}
