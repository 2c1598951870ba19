/*
 * Wraps one AlivcLivePushConfig and keeps local copies of the settings callers need to read back.
 * Setters for resolution, audio-only, focus, mirroring, the beauty switch and the encode modes
 * update both a local field and the push config, and their getters read the local field. Camera
 * type and pause image are read back from the push config instead. Beauty mode and the watermark
 * list live only in local fields, and no code here writes them into the push config. Fps and retry
 * settings go only to the push config. The push config is created in the constructor, so every
 * setter can be called straight after construction.
 */
package com.alivc.live.room.config;

import com.alivc.live.pusher.AlivcEncodeModeEnum;
import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.live.pusher.WaterMarkInfo;
import com.alivc.live.room.constants.AlivcBeautyMode;
import com.alivc.live.room.constants.AlivcResolutionMode;

import java.util.ArrayList;

public class PusherConfig {

    /**
     * Created in the constructor and never reassigned. Changes made to it through
     * getLivePushConfig bypass the local fields, so their getters can then report values that no
     * longer match the push config.
     */
    private AlivcLivePushConfig livePushConfig = null;

    /**
     * Empty list kept only here. getWaterMarkInfos hands out this same list, so callers fill it in
     * place.
     */
    private ArrayList<WaterMarkInfo> waterMarkInfos = new ArrayList<>();
    /**
     * The constructor does not copy these initial values into livePushConfig; only the matching
     * setters do. The getters therefore report these values until a setter is called.
     */
    private AlivcResolutionMode resolutionMode = AlivcResolutionMode.RESOLUTION_540P;
    private boolean audioOnly = false;
    private boolean autoFocus = true;
    private boolean previewMirror = false;
    private boolean pushMirror = false;
    private boolean beautyOn = true;
    private AlivcEncodeModeEnum videoEncodeMode = AlivcEncodeModeEnum.Encode_MODE_HARD;
    private AlivcEncodeModeEnum audioEncodeMode = AlivcEncodeModeEnum.Encode_MODE_SOFT;

    private AlivcBeautyMode beautyMode = AlivcBeautyMode.BEAUTY_LEVEL_PROFESSIONAL;

    /**
     * Sets a retry count of 10 and a retry interval of 2000 on the fresh push config.
     * AlivcLiveRoomConfig.setPushReconnectCount can later replace the count.
     */
    public PusherConfig() {
        livePushConfig = new AlivcLivePushConfig();
        setConnectRetryCount(10);
        setConnectRetryInterval(2000);
    }

    public AlivcLivePushConfig getLivePushConfig() {
        return livePushConfig;
    }

    public void setConnectRetryCount(int connectRetryCount) {
        livePushConfig.setConnectRetryCount(connectRetryCount);
    }

    public void setVideoEncodeMode(AlivcEncodeModeEnum videoEncodeMode){
        this.videoEncodeMode = videoEncodeMode;
        livePushConfig.setVideoEncodeMode(videoEncodeMode);
    }

    public void setFps(AlivcFpsEnum fpsEnum){
        livePushConfig.setFps(fpsEnum);
    }

    public void setCameraType(AlivcLivePushCameraTypeEnum cameraTypeEnum){
        livePushConfig.setCameraType(cameraTypeEnum);
    }

    /**
     * Stored only locally. The push config receives just the on/off switch, through setBeautyOn,
     * and never this mode.
     */
    public void setBeautyMode(AlivcBeautyMode beautyMode){
        this.beautyMode = beautyMode;
    }


    /**
     * Stores the mode first, then maps it to the AlivcResolutionEnum of the same name; for
     * example, RESOLUTION_720P sets AlivcResolutionEnum.RESOLUTION_720P. All six modes have a
     * branch. A null mode is stored and then throws NullPointerException at the first equals.
     */
    public void setResolutionMode(AlivcResolutionMode mode) {
        this.resolutionMode = mode;
        if (mode.equals(AlivcResolutionMode.RESOLUTION_180P)){
            livePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_180P);
        }else if (mode.equals(AlivcResolutionMode.RESOLUTION_240P)){
            livePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_240P);
        }else if (mode.equals(AlivcResolutionMode.RESOLUTION_360P)){
            livePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_360P);
        }else if (mode.equals(AlivcResolutionMode.RESOLUTION_480P)){
            livePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_480P);
        }else if (mode.equals(AlivcResolutionMode.RESOLUTION_540P)){
            livePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_540P);
        }else if (mode.equals(AlivcResolutionMode.RESOLUTION_720P)){
            livePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_720P);
        }
    }

    public void setPausePushImage(String imageUrl) {
        livePushConfig.setPausePushImage(imageUrl);
    }

    public void setAudioOnly(boolean audioOnly){
        this.audioOnly = audioOnly;
        livePushConfig.setAudioOnly(audioOnly);
    }

    public AlivcBeautyMode getBeautyMode() {
        return beautyMode;
    }

    public void setConnectRetryInterval(int retryInterval) {
        livePushConfig.setConnectRetryInterval(retryInterval);
    }

    public void setAudioEncodeMode(AlivcEncodeModeEnum audioEncodeMode){
        this.audioEncodeMode = audioEncodeMode;
        livePushConfig.setAudioEncodeMode(audioEncodeMode);
    }

    public void setAutoFocus(boolean autoFocus){
        this.autoFocus = autoFocus;
        livePushConfig.setAutoFocus(autoFocus);
    }

    protected ArrayList<WaterMarkInfo> getWaterMarkInfos() {
        return waterMarkInfos;
    }

    public void setPreviewMirror(boolean isPreviewMirror){
        this.previewMirror = isPreviewMirror;
        livePushConfig.setPreviewMirror(isPreviewMirror);
    }

    protected AlivcResolutionMode getResolutionMode(){
        return resolutionMode;
    }

    public void setPushMirror(boolean isPushMirror){
        this.pushMirror = isPushMirror;
        livePushConfig.setPushMirror(isPushMirror);
    }

    public void setBeautyOn(boolean isBeautyOn){
        this.beautyOn = isBeautyOn;
        livePushConfig.setBeautyOn(isBeautyOn);
    }

    protected boolean isAudioOnly() {
        return audioOnly;
    }

    protected boolean isAutoFocus(){
        return autoFocus;
    }

    protected boolean isPreviewMirror(){
        return previewMirror;
    }

    protected boolean isPushMirror(){
        return pushMirror;
    }

    protected boolean isBeautyOn(){
        return beautyOn;
    }

    protected AlivcEncodeModeEnum getVideoEncodeMode(){
        return videoEncodeMode;
    }

    protected AlivcEncodeModeEnum getAudioEncodeMode(){
        return audioEncodeMode;
    }

    /**
     * Read from the push config, since no local copy of the image path is kept.
     */
    public String getPausePushImage() {
        return livePushConfig.getPausePushImage();
    }

    /**
     * The push config holds the camera as an int id. Only the back camera's id maps to
     * CAMERA_TYPE_BACK, and any other id maps to CAMERA_TYPE_FRONT.
     */
    public AlivcLivePushCameraTypeEnum getCameraType(){
        if(livePushConfig.getCameraType() == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId()){
            return AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK;
        }else{
            return AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;
        }
    }
}
