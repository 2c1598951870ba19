/*
 * Holds the ratio, scale mode, quality, frame rate and GOP of an edited video's output as one
 * serializable value. The fields have no setters and are filled only through the nested Builder.
 */
package com.aliyun.demo.bean;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;

import java.io.Serializable;

/**
 * Output settings for importing and editing a video, handed to the import screen. Built with
 * Builder.
 */
public class AlivcEditInputParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mRatio;
    private VideoDisplayMode mScaleMode;
    private VideoQuality mVideoQuality;
    private int mFrameRate;
    private int mGop;

    public int getRatio() {
        return mRatio;
    }

    public VideoDisplayMode getScaleMode() {
        return mScaleMode;
    }

    public VideoQuality getVideoQuality() {
        return mVideoQuality;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    /**
     * Frames between key frames.
     */
    public int getGop() {
        return mGop;
    }

    /**
     * Creates its single AlivcEditInputParam up front and writes each setter's value straight into
     * that object's private fields. Setters return the builder so calls can chain, and any field
     * never set keeps its default of 0 or null.
     */
    public static class Builder {
        private final AlivcEditInputParam mParam = new AlivcEditInputParam();

        /**
         * Crop ratio mode of the output.
         */
        public Builder setRatio(int ratio) {
            mParam.mRatio = ratio;
            return this;
        }

        public Builder setScaleMode(VideoDisplayMode scaleMode) {
            mParam.mScaleMode = scaleMode;
            return this;
        }

        public Builder setVideoQuality(VideoQuality videoQuality) {
            mParam.mVideoQuality = videoQuality;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            mParam.mFrameRate = frameRate;
            return this;
        }

        public Builder setGop(int gop) {
            mParam.mGop = gop;
            return this;
        }

        /**
         * Returns the same instance the setters filled, not a copy, so a setter called on the
         * builder after build still changes the returned object.
         */
        public AlivcEditInputParam build() {
            return mParam;
        }
    }
}
