/*
 * Holds one mic slot's play info, namely the user's AppUid, slot number, version, stream status
 * and stream name, together with its list of play URLs. The data is filled either from an API
 * response through parse, with capitalized keys, or from a message payload through parseMsg, with
 * camel-case keys. The URL getters read playUrls, so a parse call that produced at least one entry
 * must come first.
 */
package com.alivc.live.room.model;

import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.room.config.AlivcPlayUrlType;
import com.alivc.live.room.constants.AlivcResolutionMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  播流信息
 */
public class AlivcPlayInfo extends AlivcCommonSuccess {

    /**
     * 上麦用户的AppUid
     */
    public String appUid;

    /**
     * 序位
     */
    public int micNumber;

    /**
     * 版本号
     */
    public int micVersion;

    /**
     * 上麦状态
     */
    public int micStreamStatus;

    /**
     * 上麦的流名
     */
    public String micStreamName;

    public List<AlivcPlayUrl> playUrls;

    /**
     * Takes the first entry of playUrls and returns its HTTP-FLV address when type is HTTP_FLV,
     * otherwise its HLS address; a null or empty list, or a first entry without urls, makes this
     * throw.
     */
    public String getSpecifiedUrl(AlivcResolutionMode mode, AlivcPlayUrlType type) {
        String targetUrl = "";
        if (type.equals(AlivcPlayUrlType.HTTP_FLV)) {
            targetUrl = playUrls.get(0).urls.httpFlv;
        } else {
            targetUrl = playUrls.get(0).urls.hls;
        }
        return targetUrl;
    }

    /**
     * Reads the expiry of the same first entry that getSpecifiedUrl uses.
     */
    public String getSpecifiedUrlExpireTime(AlivcResolutionMode mode, AlivcPlayUrlType type) {
        return playUrls.get(0).urls.expireTime;
    }

    /**
     * Linear scan that returns the first entry whose definition equals the argument, skipping
     * entries with a null definition; it returns null when nothing matches, including when
     * definition itself is null.
     */
    public AlivcPlayUrl getSpecifiedUrls(String definition) {
        for (AlivcPlayUrl url : playUrls) {
            if (url.definition == null) {
                continue;
            }

            if (url.definition.equals(definition)) {
                return url;
            }
        }
        return null;
    }

    @Override
    public void parse(JSONObject object) {
        // Any exception, for example when the PlayUrls object is missing, is printed and
        // swallowed, and the fields assigned before the failure keep their new values.
        try {
            // 序位
            micNumber = object.optInt("MicNumber");
            // 版本号
            micVersion = object.optInt("MicVersion");
            // 上麦状态
            micStreamStatus = object.optInt("MicStreamStatus");
            // 上麦用户的AppUid
            appUid = object.optString("MicAppUid");
            // Absent keys give 0 for the int fields and an empty string for appUid and the stream
            // name, never null.
            micStreamName = object.optString("MicStreamName");

            // 播流地址
            JSONObject playUrlsObj = object.getJSONObject("PlayUrls");
            // Unlike the outer PlayUrls lookup, a missing PlayUrl array is tolerated, and playUrls
            // then keeps its previous value, which is null on a fresh object.
            JSONArray playUrlArray = playUrlsObj.optJSONArray("PlayUrl");

            if (playUrlArray != null) {
                // A new list replaces any earlier one, so parsing again does not append to old
                // entries.
                playUrls = new ArrayList<>(playUrlArray.length());
                for (int i = 0; i < playUrlArray.length(); i++) {
                    // A non-object element comes back null, and AlivcPlayUrl.parse throws on it;
                    // the catch below absorbs that, leaving only the entries added before it.
                    JSONObject playUrlObj = playUrlArray.optJSONObject(i);
                    AlivcPlayUrl alivcPlayUrl = new AlivcPlayUrl();
                    alivcPlayUrl.parse(playUrlObj);
                    playUrls.add(alivcPlayUrl);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Variant for message payloads, with mostly camel-case keys and the play URL array directly on
     * the object, so there is no nested lookup that can throw as in parse.
     */
    public void parseMsg(JSONObject object) {
        try {
            // 序位
            micNumber = object.optInt("micNumber");
            // 版本号
            micVersion = object.optInt("MicVersion");
            // 上麦状态
            micStreamStatus = object.optInt("micStreamStatus");
            // 上麦用户的AppUid
            appUid = object.optString("micAppUid");
            micStreamName = object.optString("micStreamName");

            // 播流地址
            JSONArray playUrlArray = object.optJSONArray("playUrls");

            if (playUrlArray != null) {
                // As in parse, a new list replaces the old one, and a missing array leaves
                // playUrls unchanged.
                playUrls = new ArrayList<>(playUrlArray.length());
                for (int i = 0; i < playUrlArray.length(); i++) {
                    JSONObject playUrlObj = playUrlArray.optJSONObject(i);
                    AlivcPlayUrl alivcPlayUrl = new AlivcPlayUrl();
                    alivcPlayUrl.parseMsg(playUrlObj);
                    playUrls.add(alivcPlayUrl);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
