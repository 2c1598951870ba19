package com.alivc.auth;

/**
 * STS credentials (temporary AccessKey pair, security token and its UTC expiry) that sign the
 * room requests. AlivcAuthManager clears the valid flag when the expiry passes.
 */
public class AlivcSts {
    private String mAccessKey;
    private String mSecretKey;
    private String mSecurityToken;
    /**
     * UTC time in the "yyyy-MM-dd'T'HH:mm:ss'Z'" form the STS service gives out.
     */
    private String mExpireTime;
    private boolean mAuthValid = true;

    /**
     * Values are stored as given. An expiry that is null or not in the UTC form makes
     * AlivcAuthManager skip the watch.
     */
    public AlivcSts(String accessKey, String secretKey, String securityToken, String expireTime) {
        mAccessKey = accessKey;
        mSecretKey = secretKey;
        mSecurityToken = securityToken;
        mExpireTime = expireTime;
    }

    public String getStsAccessKey() {
        return mAccessKey;
    }

    public String getStsSecretKey() {
        return mSecretKey;
    }

    public String getStsSecurityToken() {
        return mSecurityToken;
    }

    public String getStsExpireTime() {
        return mExpireTime;
    }

    /**
     * Called from AlivcAuthManager's thread when the STS expires; the flag starts true.
     */
    public void setAuthValid(boolean valid) {
        mAuthValid = valid;
    }

    /**
     * Used in the library's log lines, so the secret and the token are left out.
     */
    @Override
    public String toString() {
        return "AlivcSts{ak=" + mAccessKey + ", expire=" + mExpireTime + ", valid=" + mAuthValid + "}";
    }
}
