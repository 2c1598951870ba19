// Stands in for the Aliyun short-video SDK's AliyunSnapVideoParam (not served by any registry).
package com.aliyun.svideo.sdk.external.struct.snap;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;

import java.io.Serializable;

/**
 * Settings for the record screen: output size and ratio, beauty, camera, clip durations and
 * encoder. Built with Builder; all durations are in milliseconds.
 */
public class AliyunSnapVideoParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mResolutionMode;
    private int mRatioMode;
    private int mRecordMode;
    private String[] mFilterList;
    private int mBeautyLevel;
    private boolean mBeautyStatus;
    private CameraType mCameraType;
    private FlashType mFlashType;
    private boolean mNeedClip;
    private int mMaxDuration;
    private int mMinDuration;
    private VideoQuality mVideoQuality;
    private int mGop;
    private int mVideoBitrate;
    private VideoCodecs mVideoCodec;
    private int mMinVideoDuration;
    private int mMaxVideoDuration;
    private int mMinCropDuration;
    private int mFrameRate;
    private VideoDisplayMode mCropMode;

    public int getResolutionMode() {
        return mResolutionMode;
    }

    public int getRatioMode() {
        return mRatioMode;
    }

    /**
     * Folders of the filters the record screen offers.
     */
    public String[] getFilterList() {
        return mFilterList;
    }

    public int getBeautyLevel() {
        return mBeautyLevel;
    }

    public boolean isBeautyStatus() {
        return mBeautyStatus;
    }

    public CameraType getCameraType() {
        return mCameraType;
    }

    public FlashType getFlashType() {
        return mFlashType;
    }

    /**
     * Whether the recording may be made of several clips.
     */
    public boolean isNeedClip() {
        return mNeedClip;
    }

    /**
     * Longest total recording time.
     */
    public int getMaxDuration() {
        return mMaxDuration;
    }

    /**
     * Shortest total recording time before the recording can be finished.
     */
    public int getMinDuration() {
        return mMinDuration;
    }

    public VideoQuality getVideoQuality() {
        return mVideoQuality;
    }

    /**
     * Frames between key frames.
     */
    public int getGop() {
        return mGop;
    }

    /**
     * Video bitrate in kbit/s.
     */
    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    public VideoCodecs getVideoCodec() {
        return mVideoCodec;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    public static class Builder {
        private final AliyunSnapVideoParam mParam = new AliyunSnapVideoParam();

        public Builder setResolutionMode(int resolutionMode) {
            mParam.mResolutionMode = resolutionMode;
            return this;
        }

        public Builder setRatioMode(int ratioMode) {
            mParam.mRatioMode = ratioMode;
            return this;
        }

        public Builder setRecordMode(int recordMode) {
            mParam.mRecordMode = recordMode;
            return this;
        }

        public Builder setFilterList(String[] filterList) {
            mParam.mFilterList = filterList;
            return this;
        }

        public Builder setBeautyLevel(int beautyLevel) {
            mParam.mBeautyLevel = beautyLevel;
            return this;
        }

        public Builder setBeautyStatus(boolean beautyStatus) {
            mParam.mBeautyStatus = beautyStatus;
            return this;
        }

        public Builder setCameraType(CameraType cameraType) {
            mParam.mCameraType = cameraType;
            return this;
        }

        public Builder setFlashType(FlashType flashType) {
            mParam.mFlashType = flashType;
            return this;
        }

        public Builder setNeedClip(boolean needClip) {
            mParam.mNeedClip = needClip;
            return this;
        }

        public Builder setMaxDuration(int maxDuration) {
            mParam.mMaxDuration = maxDuration;
            return this;
        }

        public Builder setMinDuration(int minDuration) {
            mParam.mMinDuration = minDuration;
            return this;
        }

        public Builder setVideoQuality(VideoQuality videoQuality) {
            mParam.mVideoQuality = videoQuality;
            return this;
        }

        public Builder setGop(int gop) {
            mParam.mGop = gop;
            return this;
        }

        public Builder setVideoBitrate(int videoBitrate) {
            mParam.mVideoBitrate = videoBitrate;
            return this;
        }

        public Builder setVideoCodec(VideoCodecs videoCodec) {
            mParam.mVideoCodec = videoCodec;
            return this;
        }

        public Builder setMinVideoDuration(int minVideoDuration) {
            mParam.mMinVideoDuration = minVideoDuration;
            return this;
        }

        public Builder setMaxVideoDuration(int maxVideoDuration) {
            mParam.mMaxVideoDuration = maxVideoDuration;
            return this;
        }

        public Builder setMinCropDuration(int minCropDuration) {
            mParam.mMinCropDuration = minCropDuration;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            mParam.mFrameRate = frameRate;
            return this;
        }

        public Builder setCropMode(VideoDisplayMode cropMode) {
            mParam.mCropMode = cropMode;
            return this;
        }

        public AliyunSnapVideoParam build() {
            return mParam;
        }
    }
}
