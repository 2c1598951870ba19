// Stands in for the Aliyun short-video SDK's CameraType (not served by any registry).
package com.aliyun.svideo.sdk.external.struct.recorder;

/**
 * Which camera records: the back or the front (selfie) one.
 */
public enum CameraType {
    BACK,
    FRONT
}
