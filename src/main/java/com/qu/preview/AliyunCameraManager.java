package com.qu.preview;

import android.os.Handler;

import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;

/**
 * Opens the recorder's camera by facing and reports the opened device, or the failure, to a
 * {@link AliyunCameraDevice.StateCallback}.
 */
public interface AliyunCameraManager {

    /**
     * Opens the camera of the given facing on the handler's thread; a null handler means the
     * implementation's default one.
     */
    void openCamera(CameraType cameraType, AliyunCameraDevice.StateCallback callback, Handler handler);
}
