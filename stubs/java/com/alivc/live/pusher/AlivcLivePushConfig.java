// Stands in for the Aliyun live push SDK's AlivcLivePushConfig (not served by any registry).
package com.alivc.live.pusher;

/**
 * Settings an AlivcLivePusher is initialised with. The camera is kept as its camera id.
 */
public class AlivcLivePushConfig {

    private int mConnectRetryCount;
    private int mConnectRetryInterval;
    private AlivcEncodeModeEnum mVideoEncodeMode = AlivcEncodeModeEnum.Encode_MODE_HARD;
    private AlivcEncodeModeEnum mAudioEncodeMode = AlivcEncodeModeEnum.Encode_MODE_SOFT;
    private AlivcFpsEnum mFps;
    private int mCameraType = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
    private AlivcResolutionEnum mResolution = AlivcResolutionEnum.RESOLUTION_540P;
    private String mPausePushImage;
    private boolean mAudioOnly;
    private boolean mAutoFocus = true;
    private boolean mPreviewMirror;
    private boolean mPushMirror;
    private boolean mBeautyOn = true;

    public void setConnectRetryCount(int count) {
        mConnectRetryCount = count;
    }

    /**
     * Milliseconds between two connect attempts.
     */
    public void setConnectRetryInterval(int interval) {
        mConnectRetryInterval = interval;
    }

    public void setVideoEncodeMode(AlivcEncodeModeEnum mode) {
        mVideoEncodeMode = mode;
    }

    public void setAudioEncodeMode(AlivcEncodeModeEnum mode) {
        mAudioEncodeMode = mode;
    }

    public void setFps(AlivcFpsEnum fps) {
        mFps = fps;
    }

    public void setCameraType(AlivcLivePushCameraTypeEnum type) {
        mCameraType = type.getCameraId();
    }

    /**
     * The camera id of the camera set.
     */
    public int getCameraType() {
        return mCameraType;
    }

    public void setResolution(AlivcResolutionEnum resolution) {
        mResolution = resolution;
    }

    /**
     * Path of the picture pushed while the push is paused.
     */
    public void setPausePushImage(String path) {
        mPausePushImage = path;
    }

    public String getPausePushImage() {
        return mPausePushImage;
    }

    public void setAudioOnly(boolean audioOnly) {
        mAudioOnly = audioOnly;
    }

    public void setAutoFocus(boolean autoFocus) {
        mAutoFocus = autoFocus;
    }

    public void setPreviewMirror(boolean mirror) {
        mPreviewMirror = mirror;
    }

    public void setPushMirror(boolean mirror) {
        mPushMirror = mirror;
    }

    public void setBeautyOn(boolean beautyOn) {
        mBeautyOn = beautyOn;
    }
}
