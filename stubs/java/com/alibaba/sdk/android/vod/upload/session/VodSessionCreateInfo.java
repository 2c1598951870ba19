// Stands in for the Aliyun VOD upload SDK's VodSessionCreateInfo (not served by any registry).
package com.alibaba.sdk.android.vod.upload.session;

import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;

/**
 * One upload: the video and cover files, the STS credentials to sign with and the video's info.
 * Built with Builder.
 */
public class VodSessionCreateInfo {

    private String mVideoPath;
    private String mImagePath;
    private String mAccessKeyId;
    private String mAccessKeySecret;
    private String mSecurityToken;
    private SvideoInfo mSvideoInfo;

    public String getVideoPath() {
        return mVideoPath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getAccessKeyId() {
        return mAccessKeyId;
    }

    public String getAccessKeySecret() {
        return mAccessKeySecret;
    }

    public String getSecurityToken() {
        return mSecurityToken;
    }

    public SvideoInfo getSvideoInfo() {
        return mSvideoInfo;
    }

    public static class Builder {
        private final VodSessionCreateInfo mInfo = new VodSessionCreateInfo();

        public Builder setVideoPath(String videoPath) {
            mInfo.mVideoPath = videoPath;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            mInfo.mImagePath = imagePath;
            return this;
        }

        public Builder setAccessKeyId(String accessKeyId) {
            mInfo.mAccessKeyId = accessKeyId;
            return this;
        }

        public Builder setAccessKeySecret(String accessKeySecret) {
            mInfo.mAccessKeySecret = accessKeySecret;
            return this;
        }

        public Builder setSecurityToken(String securityToken) {
            mInfo.mSecurityToken = securityToken;
            return this;
        }

        public Builder setSvideoInfo(SvideoInfo svideoInfo) {
            mInfo.mSvideoInfo = svideoInfo;
            return this;
        }

        public VodSessionCreateInfo build() {
            return mInfo;
        }
    }
}
