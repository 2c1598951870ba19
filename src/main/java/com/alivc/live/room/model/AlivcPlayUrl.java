/*
 * Holds one play-URL entry: its definition and a nested Urls group with the expiry time and the
 * HTTP-FLV and HLS addresses. It is filled from either capitalized API keys through parse or
 * camel-case message keys through parseMsg.
 */
package com.alivc.live.room.model;

import org.json.JSONObject;

/**
 * 播流地址信息
 */
public class AlivcPlayUrl {
    // 清晰度
    public String definition;
    public Urls urls;

    public static class Urls {
        public String expireTime;
        public String httpFlv;
        public String hls;
    }

    public void parse(JSONObject object) {
        // 清晰度
        definition = object.optString("Definition");
        JSONObject urls = object.optJSONObject("Urls");
        // Without a Urls object, only definition is set, and urls keeps its previous value, which
        // is null on a fresh object.
        if (null == urls) {
            return;
        }

        String expireTime = urls.optString("ExpireTime");
        String httpFlv = urls.optString("HttpFlv");
        String hls = urls.optString("Hls");

        // A fresh Urls group is built on each call, and any of the three keys that is missing
        // becomes an empty string.
        this.urls = new Urls();
        this.urls.expireTime = expireTime;
        this.urls.httpFlv = httpFlv;
        this.urls.hls = hls;
    }

    public void parseMsg(JSONObject object) {
        // 清晰度
        definition = object.optString("definition");
        JSONObject urls = object.optJSONObject("urls");
        // Same rule as parse: with no urls object, urls is left unchanged.
        if (null == urls) {
            return;
        }

        String expireTime = urls.optString("expireTime");
        String httpFlv = urls.optString("httpFlv");
        String hls = urls.optString("hls");

        this.urls = new Urls();
        this.urls.expireTime = expireTime;
        this.urls.httpFlv = httpFlv;
        this.urls.hls = hls;
    }
}
