// Stands in for the Aliyun VOD player SDK's AliyunVidSts (not served by any registry).
package com.aliyun.vodplayer.media;

/**
 * A video id with the STS credentials (access key id, secret and security token) that allow
 * fetching its play info from the VOD service.
 */
public class AliyunVidSts {

    private String mVid;
    private String mAcId;
    private String mAkSceret;
    private String mSecurityToken;

    public String getVid() {
        return mVid;
    }

    public void setVid(String vid) {
        mVid = vid;
    }

    public String getAcId() {
        return mAcId;
    }

    public void setAcId(String acId) {
        mAcId = acId;
    }

    public String getAkSceret() {
        return mAkSceret;
    }

    public void setAkSceret(String akSceret) {
        mAkSceret = akSceret;
    }

    public String getSecurityToken() {
        return mSecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        mSecurityToken = securityToken;
    }
}
