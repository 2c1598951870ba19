/*
 * Holds a push address and its expiry time, read from the Url and ExpireTime keys, with a missing
 * key giving an empty string.
 */
package com.alivc.live.room.model;

import org.json.JSONObject;

/**
 *  推流地址
 */
public class AlivcPushInfo {

    /**
     * 推流地址
     */
    public String rtmp;

    /**
     * 推流url过期时间
     */
    public String expireTime;

    public void parse(JSONObject object) {
        rtmp  = object.optString("Url");
        expireTime = object.optString("ExpireTime");
    }

}
