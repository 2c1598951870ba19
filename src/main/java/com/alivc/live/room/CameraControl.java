package com.alivc.live.room;

import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;

/**
 * 操作相机的抽象接口。
 */
public interface CameraControl {
    /**
     * 切换前后置摄像头
     */
    void switchCamera();

    /**
     * 是否开启闪光灯
     *
     * @param enable true 开启，false 关闭。
     */
    void setFlash(boolean enable);

    /**
     * 调整摄像头缩放
     *
     * @param zoom 缩放值
     */
    void setZoom(int zoom);

    /**
     * 获取最大缩放值
     */
    int getMaxZoom();

    /**
     * 获取当前缩放值
     */
    int getCurrentZoom();

    /**
     * 获取当前摄像头模式
     *
     * @return 当前摄像头模式。
     */
    AlivcLivePushCameraTypeEnum getCurrentCameraType();

    /**
     * 设置自动对焦模式。
     *
     * @param enable true为使用自动对焦模式，false为关闭自动对焦模式。
     */
    void setAutoFocus(boolean enable);

    /**
     * 获取支持的最小曝光值
     */
    int getSupportedMinExposure();


    /**
     * 获取支持的最大曝光值
     */
    int getSupportedMaxExposure();

    /**
     * 设置曝光
     *
     * @param exposure 曝光值
     */
    void setExposure(int exposure);

    /**
     * 获取当前曝光值。
     */
    int getCurrentExposure();

    /**
     * 在指定点聚焦
     *
     * @param x         当前x值
     * @param y         当前y值
     * @param isAutoFoucs 是否自动对焦
     */
    void focusCameraAtAdjustedPoint(float x, float y, boolean isAutoFoucs);

}
