// Stands in for the Aliyun live push SDK's AlivcLivePushCameraTypeEnum (not served by any registry).
package com.alivc.live.pusher;

/**
 * The camera to push from, with its android.hardware.Camera id.
 */
public enum AlivcLivePushCameraTypeEnum {
    CAMERA_TYPE_BACK(0),
    CAMERA_TYPE_FRONT(1);

    private final int mCameraId;

    AlivcLivePushCameraTypeEnum(int cameraId) {
        mCameraId = cameraId;
    }

    public int getCameraId() {
        return mCameraId;
    }
}
