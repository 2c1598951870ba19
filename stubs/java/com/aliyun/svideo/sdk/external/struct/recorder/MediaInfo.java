// Stands in for the Aliyun short-video SDK's MediaInfo (not served by any registry).
package com.aliyun.svideo.sdk.external.struct.recorder;

import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

/**
 * The size, frame rate and encoder of the video a recorder writes.
 */
public class MediaInfo {

    private int mVideoWidth;
    private int mVideoHeight;
    private int mFps;
    private VideoCodecs mVideoCodec;

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        mVideoHeight = videoHeight;
    }

    public int getFps() {
        return mFps;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public VideoCodecs getVideoCodec() {
        return mVideoCodec;
    }

    public void setVideoCodec(VideoCodecs videoCodec) {
        mVideoCodec = videoCodec;
    }
}
