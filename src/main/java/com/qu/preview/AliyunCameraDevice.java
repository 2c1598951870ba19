package com.qu.preview;

/**
 * An opened camera, as handed to {@link StateCallback#onOpened}. The owner must close it when done
 * so that the camera is free for the next open.
 */
public abstract class AliyunCameraDevice {

    /**
     * Releases the camera; the device is unusable afterwards.
     */
    public abstract void close();

    /**
     * Told the outcome of {@link AliyunCameraManager#openCamera}.
     */
    public interface StateCallback {

        /**
         * From here on the receiver holds the open camera and must close it, as the class
         * requires.
         */
        void onOpened(AliyunCameraDevice device);

        /**
         * The camera could not be opened; device is null when no camera was opened at all, e.g.
         * error -500009 when no camera has the requested facing, Camera.CAMERA_ERROR_UNKNOWN when
         * the camera is in use or access is denied.
         */
        void onError(AliyunCameraDevice device, int error);
    }
}
