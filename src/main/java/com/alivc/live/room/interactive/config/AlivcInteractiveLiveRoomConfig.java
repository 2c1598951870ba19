/*
 * Wraps a single AlivcLiveRoomConfig and forwards each setter and the three getters to it, so
 * callers build interactive-room settings here and then hand the inner object on through
 * getRoomConfig. The inner config is created in the constructor and never replaced, so every call
 * reaches the same instance. Changes made through the setters, even after getRoomConfig was
 * called, are therefore visible to whoever holds the returned object.
 */
package com.alivc.live.room.interactive.config;

import com.alivc.live.pusher.AlivcEncodeModeEnum;
import com.alivc.live.room.config.AlivcCameraType;
import com.alivc.live.room.config.AlivcLiveRoomConfig;
import com.alivc.live.room.config.AlivcPlayUrlType;
import com.alivc.live.room.constants.AlivcBeautyMode;
import com.alivc.live.room.constants.AlivcResolutionMode;

public class AlivcInteractiveLiveRoomConfig {

    /**
     * The null initializer is immediately overwritten by the constructor, and the field is never
     * reassigned, so it stays non-null for the life of the wrapper.
     */
    private AlivcLiveRoomConfig roomConfig = null;


    public AlivcInteractiveLiveRoomConfig() {
        roomConfig = new AlivcLiveRoomConfig();
    }

    public AlivcCameraType getCameraType() {
        return roomConfig.getCameraType();
    }

    public AlivcResolutionMode getPlayResolution() {
        return roomConfig.getPlayResolution();
    }

    public AlivcPlayUrlType getPlayUrlType() {
        return roomConfig.getPlayUrlType();
    }

    /**
     * Returns the live inner object, not a copy, so later calls to this wrapper's setters change
     * what the caller already holds.
     */
    public AlivcLiveRoomConfig getRoomConfig() {
        return roomConfig;
    }

    /**
     * Values pass straight through without any check here, so any range or null rules are those of
     * AlivcLiveRoomConfig itself.
     */
    public void setAudioEncodeMode(AlivcEncodeModeEnum aeme) {
        roomConfig.setAudioEncodeMode(aeme);
    }

    public void setAutoFocus(boolean autoFocus) {
        roomConfig.setAutoFocus(autoFocus);
    }

    public void setBeautyMode(AlivcBeautyMode mode) {
        roomConfig.setBeautyMode(mode);
    }

    public void setBeautyOn(boolean beautyOn) {
        roomConfig.setBeautyOn(beautyOn);
    }

    public void setCameraType(AlivcCameraType type) {
        roomConfig.setCameraType(type);
    }

    public void setPausePushImage(String pausePushImage) {
        roomConfig.setPausePushImage(pausePushImage);
    }

    public void setPlayResolution(AlivcResolutionMode mode) {
        roomConfig.setPlayResolution(mode);
    }

    public void setPlayUrlType(AlivcPlayUrlType type) {
        roomConfig.setPlayUrlType(type);
    }

    public void setPreviewMirror(boolean previewMirror) {
        roomConfig.setPreviewMirror(previewMirror);
    }

    public void setPushMirror(boolean pushMirror) {
        roomConfig.setPushMirror(pushMirror);
    }

    public void setPushReconnectCount(int count) {
        roomConfig.setPushReconnectCount(count);
    }

    public void setPushResolutionMode(AlivcResolutionMode mode) {
        roomConfig.setPushResolutionMode(mode);
    }

    public void setReportLikeInterval(int interval) {
        roomConfig.setReportLikeInterval(interval);
    }

    public void setVideoEncodeMode(AlivcEncodeModeEnum aeme) {
        roomConfig.setVideoEncodeMode(aeme);
    }

}
