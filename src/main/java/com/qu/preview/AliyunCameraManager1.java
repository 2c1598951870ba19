/*
 * Opens a camera on a Handler thread and reports the result through an
 * AliyunCameraDevice.StateCallback. openCamera maps the requested facing to a camera id with
 * android.hardware.Camera, then posts an OpenCameraRunnable to the given handler, or to a
 * main-looper handler when none is given. Before posting, it removes the previously stored
 * runnable from that handler, so repeated requests queued on one handler reduce to the latest. The
 * runnable opens the camera, wraps it in an AliyunCameraDevice1 and calls onOpened, or calls
 * onError when no id matched or the open threw.
 */
package com.qu.preview;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;

public class AliyunCameraManager1 implements AliyunCameraManager {

    /**
     * Fallback for a null handler; it is bound to the main looper, so the open then runs on the UI
     * thread.
     */
    private Handler mHandler;
    /**
     * Last posted runnable, kept only so the next openCamera can cancel it if it has not run yet.
     */
    private Runnable mOpenCameraRunnable;

    public AliyunCameraManager1() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void openCamera(CameraType cameraType, AliyunCameraDevice.StateCallback callback, Handler handler) {

        if (handler == null) {
            handler = mHandler;
        }
        // Cancels the earlier request only on this handler; a runnable posted to a different
        // handler still runs.
        handler.removeCallbacks(mOpenCameraRunnable);
        mOpenCameraRunnable = new OpenCameraRunnable(transCameraID(cameraType), callback);
        handler.post(mOpenCameraRunnable);
    }

    /**
     * @param cameraType 前置或后置摄像头类型
     * @return 对应的摄像头ID，未找到返回-1
     */
    public int transCameraID(CameraType cameraType) {
        // The first camera whose facing matches is chosen. For example, with back at id 0 and
        // front at id 1, FRONT returns 1. Any type other than FRONT is treated as back.
        int numberOfCameras = Camera.getNumberOfCameras();
        int ifacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        switch (cameraType) {
            case FRONT:
                ifacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                break;
            default:
                ifacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (ifacing == cameraInfo.facing) {
                return i;
            }
        }
        return -1;
    }


    class OpenCameraRunnable implements Runnable {
        private int mCameraID = 0;

        private AliyunCameraDevice.StateCallback mStateCallback = null;

        public OpenCameraRunnable(int cameraID, AliyunCameraDevice.StateCallback stateCallback) {
            this.mCameraID = cameraID;
            this.mStateCallback = stateCallback;
        }

        @Override
        public void run() {
            // -1 means transCameraID found no camera with that facing, so it is reported as an
            // error with no device.
            if (mCameraID == -1) {
                mStateCallback.onError(null, -500009);
                return;
            }

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Camera.open throws when the camera is in use or access is denied.
            Camera camera;
            try {
                camera = Camera.open(mCameraID);
            } catch (RuntimeException e) {
                if (mStateCallback != null) {
                    mStateCallback.onError(null, Camera.CAMERA_ERROR_UNKNOWN);
                }
                return;
            }

            // The device keeps the id together with the opened Camera.
            AliyunCameraDevice1 cameraDevice = new AliyunCameraDevice1(mCameraID, camera);
            if (mStateCallback != null) {
                mStateCallback.onOpened(cameraDevice);
            }
        }
    }
}
