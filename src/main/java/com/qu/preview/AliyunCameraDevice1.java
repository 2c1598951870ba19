package com.qu.preview;

import android.hardware.Camera;

/**
 * A camera opened through the Camera1 API ({@link android.hardware.Camera}). Preview and parameters
 * are set on {@link #getCamera()} directly.
 */
public class AliyunCameraDevice1 extends AliyunCameraDevice {

    private Camera mCamera;

    /**
     * @param cameraId the id the camera was opened with; the open Camera needs no more of it
     */
    public AliyunCameraDevice1(int cameraId, Camera camera) {
        // cameraId is not kept.
        mCamera = camera;
    }

    /**
     * The open camera, or null once closed.
     */
    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public void close() {
        if (mCamera != null) {
            // Preview stops before release; nulling the field afterwards makes a second close do
            // nothing.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
