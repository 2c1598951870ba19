/*
 * Plain bean with a setter and getter for each field; AlivcAuthManager.subscribe reads
 * getExpireTime and watches nothing when it is null or does not parse in the
 * yyyy-MM-dd'T'HH:mm:ss'Z' form.
 */
package com.alivc.auth;

/**
 * The room's IM token from EnterRoom or ApplyToken, with its UTC expiry.
 */
public class AlivcToken {
    private String mRequestId;
    private String mSecurityToken;
    private String mExpireTime;

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public String getSecurityToken() {
        return mSecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        mSecurityToken = securityToken;
    }

    public String getExpireTime() {
        return mExpireTime;
    }

    public void setExpireTime(String expireTime) {
        mExpireTime = expireTime;
    }
}
