/*
 * Gathers room, pusher and player settings behind one object that callers build and pass on. The
 * constructor creates one PusherConfig, one RoomConfig and one PlayerConfig. Most setters and
 * getters forward to the PusherConfig, which writes the values into its AlivcLivePushConfig. The
 * like-report interval forwards to the RoomConfig. Playback resolution and URL type are the only
 * settings this class holds itself. Several settings have only protected getters, so they can be
 * read back only from this package or a subclass.
 */
package com.alivc.live.room.config;

import com.alivc.live.pusher.AlivcEncodeModeEnum;
import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.WaterMarkInfo;
import com.alivc.live.room.constants.AlivcBeautyMode;
import com.alivc.live.room.constants.AlivcResolutionMode;

import java.util.ArrayList;

public class AlivcLiveRoomConfig {

    public static final String CONFIG = "AlivcLiveRoomConfig";

    /**
     * The three sub-configs are created once in the constructor and never replaced. The getters
     * below therefore always return the same instances, and changes made through those instances
     * show up here.
     */
    private PusherConfig mAlivcPusherConfig = null;
    private RoomConfig mAlivcRoomConfig = null;
    private PlayerConfig mAlivcPlayerConfig = null;
    /**
     * Playback settings kept here rather than in PlayerConfig. They default to 540P and HTTP-FLV,
     * and their setters store any value, including null, without checks.
     */
    private AlivcResolutionMode mPlayResolution = AlivcResolutionMode.RESOLUTION_540P;
    private AlivcPlayUrlType mPlayUrlType = AlivcPlayUrlType.HTTP_FLV;

    public AlivcLiveRoomConfig() {
        mAlivcPusherConfig = new PusherConfig();
        mAlivcRoomConfig = new RoomConfig();
        mAlivcPlayerConfig = new PlayerConfig();
    }

    public PlayerConfig getAlivcPlayerConfig() {
        return mAlivcPlayerConfig;
    }

    public PusherConfig getAlivcPusherConfig() {
        return mAlivcPusherConfig;
    }

    public RoomConfig getAlivcRoomConfig() {
        return mAlivcRoomConfig;
    }

    protected AlivcEncodeModeEnum getAudioEncodeMode(){
        return mAlivcPusherConfig.getAudioEncodeMode();
    }

    public AlivcBeautyMode getBeautyMode(){
        return mAlivcPusherConfig.getBeautyMode();
    }

    /**
     * Translates the pusher's camera enum back to AlivcCameraType. Only CAMERA_TYPE_BACK yields
     * BACK; every other value falls to FRONT.
     */
    public AlivcCameraType getCameraType(){
        if(mAlivcPusherConfig.getCameraType().equals(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK)){
            return AlivcCameraType.BACK;
        }else {
            return AlivcCameraType.FRONT;
        }
    }

    public String getPausePushImage() {
        return mAlivcPusherConfig.getPausePushImage();
    }

    public AlivcResolutionMode getPlayResolution() {
        return mPlayResolution;
    }

    public AlivcPlayUrlType getPlayUrlType() {
        return mPlayUrlType;
    }

    protected AlivcResolutionMode getPushResolutionMode(){
        return mAlivcPusherConfig.getResolutionMode();
    }

    public int getReportLikeInterval(){
        return mAlivcRoomConfig.getLikeInterval();
    }

    protected AlivcEncodeModeEnum getVideoEncodeMode(){
        return mAlivcPusherConfig.getVideoEncodeMode();
    }

    /**
     * Returns PusherConfig's own list, not a copy, so adding WaterMarkInfo entries to the result
     * changes the stored configuration.
     */
    protected ArrayList<WaterMarkInfo> getWaterMarkInfos() {
        return mAlivcPusherConfig.getWaterMarkInfos();
    }

    protected boolean isAudioOnly() {
        return mAlivcPusherConfig.isAudioOnly();
    }

    protected boolean isAutoFocus() {
        return mAlivcPusherConfig.isAutoFocus();
    }

    protected boolean isBeautyOn(){
        return mAlivcPusherConfig.isBeautyOn();
    }

    protected boolean isPreviewMirror(){
        return mAlivcPusherConfig.isPreviewMirror();
    }

    protected boolean isPushMirror(){
        return mAlivcPusherConfig.isPushMirror();
    }

    public void setAudioEncodeMode(AlivcEncodeModeEnum mode){
        mAlivcPusherConfig.setAudioEncodeMode(mode);
    }

    public void setAudioOnly(boolean only){
        mAlivcPusherConfig.setAudioOnly(only);
    }

    public void setAutoFocus(boolean autoFocus){
        mAlivcPusherConfig.setAutoFocus(autoFocus);
    }

    public void setBeautyMode(AlivcBeautyMode beautyMode){
        mAlivcPusherConfig.setBeautyMode(beautyMode);
    }

    public void setBeautyOn(boolean beautyOn){
        mAlivcPusherConfig.setBeautyOn(beautyOn);
    }

    /**
     * Maps BACK to CAMERA_TYPE_BACK and any other value to CAMERA_TYPE_FRONT. A null type throws
     * NullPointerException from the equals call.
     */
    public void setCameraType(AlivcCameraType type){
        if(type.equals(AlivcCameraType.BACK)){
            mAlivcPusherConfig.setCameraType(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK);
        }else{
            mAlivcPusherConfig.setCameraType(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT);
        }
    }

    /**
     * Frame rate is write-only here: it goes straight into the push config, and this class offers
     * no getter for it.
     */
    public void setFps(AlivcFpsEnum fpsEnum){
        mAlivcPusherConfig.setFps(fpsEnum);
    }

    public void setPausePushImage(String imageUrl) {
        mAlivcPusherConfig.setPausePushImage(imageUrl);
    }

    /**
     * Stored only in this object; nothing in this class hands the value to PlayerConfig or the
     * pusher.
     */
    public void setPlayResolution(AlivcResolutionMode mode) {
        mPlayResolution = mode;
    }

    public void setPlayUrlType(AlivcPlayUrlType type) {
        mPlayUrlType = type;
    }

    public void setPreviewMirror(boolean isPreviewMirror){
        mAlivcPusherConfig.setPreviewMirror(isPreviewMirror);
    }

    public void setPushMirror(boolean isPushMirror){
        mAlivcPusherConfig.setPushMirror(isPushMirror);
    }

    /**
     * Sets the connect retry count on the push config, replacing the default of 10 that
     * PusherConfig sets in its constructor.
     */
    public void setPushReconnectCount(int count){
        mAlivcPusherConfig.setConnectRetryCount(count);
    }

    public void setPushResolutionMode(AlivcResolutionMode mode){
        mAlivcPusherConfig.setResolutionMode(mode);
    }

    /**
     * Forwards to RoomConfig without range checks, so zero or negative values are stored as given;
     * the default is 1.
     */
    public void setReportLikeInterval(int interval){
        mAlivcRoomConfig.setLikeInterval(interval);
    }

    /**
     * PusherConfig keeps a local copy as well as writing the push config, so getVideoEncodeMode
     * reads back exactly this value.
     */
    public void setVideoEncodeMode(AlivcEncodeModeEnum mode){
        mAlivcPusherConfig.setVideoEncodeMode(mode);
    }

}
