// Stands in for the Aliyun VOD upload SDK's SvideoInfo (not served by any registry).
package com.alibaba.sdk.android.vod.upload.model;

/**
 * What the VOD service keeps about an uploaded short video besides its files.
 */
public class SvideoInfo {

    private String mTitle;
    private String mUserData;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUserData() {
        return mUserData;
    }

    /**
     * JSON the service hands on to the app's backend with the upload-complete event, e.g.
     * {"Extend":{...}}.
     */
    public void setUserData(String userData) {
        mUserData = userData;
    }
}
