// Part of the stand-in for the Aliyun VOD player SDK (not served by any registry): the play-info
// request that AliyunVodPlayer and AliyunDownloadManager share. The protocol is described at the
// top of AliyunVodPlayer.
package com.aliyun.vodplayer.utils;

import android.util.Base64;

import com.aliyun.vodplayer.media.AliyunVidSts;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The play info of one video as the VOD service's GetPlayInfo answers it: the first play URL
 * with its format, size and duration, or an error code and message.
 */
public class VodPlayInfo {

    /**
     * This stand-in's error code for a request that got no usable answer (no connection, or an
     * answer that is not the expected JSON).
     */
    public static final int ERROR_NO_ANSWER = 4001;
    /**
     * This stand-in's error code for a request the service refused; the message holds its Code
     * and Message.
     */
    public static final int ERROR_SERVICE = 4002;

    /** 0 when the play info was fetched. */
    public int errorCode;
    public String errorMessage;
    public String requestId;
    public String videoId;
    public String title;
    public String coverUrl;
    public String playUrl;
    public String format;
    /** Bytes of the file at playUrl. */
    public long size;
    /** Milliseconds. */
    public long duration;

    /**
     * Fetches the play info of vidSts's video, blocking; call it off the main thread.
     */
    public static VodPlayInfo fetch(AliyunVidSts vidSts) {
        VodPlayInfo info = new VodPlayInfo();
        String body = HttpClientUtil.doGet(buildUrl(vidSts));
        try {
            if (body == null) {
                throw new JSONException("no answer from the VOD service");
            }
            JSONObject json = new JSONObject(body);
            info.requestId = json.optString("RequestId", null);
            if (json.has("Code")) {
                info.errorCode = ERROR_SERVICE;
                info.errorMessage = json.getString("Code") + ": " + json.optString("Message");
                return info;
            }
            JSONObject base = json.getJSONObject("VideoBase");
            JSONObject play = json.getJSONObject("PlayInfoList").getJSONArray("PlayInfo").getJSONObject(0);
            info.videoId = base.getString("VideoId");
            info.title = base.optString("Title");
            info.coverUrl = base.optString("CoverURL");
            info.playUrl = play.getString("PlayURL");
            info.format = play.optString("Format", "mp4");
            info.size = play.optLong("Size");
            info.duration = (long) (Double.parseDouble(play.optString("Duration", base.optString("Duration", "0"))) * 1000);
        } catch (JSONException | NumberFormatException e) {
            info.errorCode = ERROR_NO_ANSWER;
            info.errorMessage = e.getMessage();
        }
        return info;
    }

    /**
     * The signed GetPlayInfo URL: the query sorted by name and percent-encoded, signed as
     * "GET&%2F&" + encode(query) with HMAC-SHA1 keyed by the access key secret + "&".
     */
    static String buildUrl(AliyunVidSts vidSts) {
        Map<String, String> params = new TreeMap<>();
        params.put("Action", "GetPlayInfo");
        params.put("VideoId", vidSts.getVid());
        return signedUrl(params, vidSts.getAcId(), vidSts.getAkSceret(), vidSts.getSecurityToken());
    }

    /**
     * The signed URL of any VOD action, as buildUrl describes it: params (a sorted map holding
     * Action and its own fields) get the STS key, token, timestamp and nonce added. The VOD
     * upload stand-in signs with it too.
     */
    public static String signedUrl(Map<String, String> params, String accessKeyId, String accessKeySecret,
                                   String securityToken) {
        SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
        params.put("AccessKeyId", accessKeyId);
        params.put("SecurityToken", securityToken);
        params.put("Timestamp", iso8601.format(new Date()));
        params.put("SignatureNonce", UUID.randomUUID().toString());
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((accessKeySecret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] signature = mac.doFinal(("GET&%2F&" + encode(query.toString())).getBytes(StandardCharsets.UTF_8));
            return System.getProperty("aliyun.vod.endpoint", "https://vod.cn-shanghai.aliyuncs.com/")
                    + "?" + query + "&Signature=" + encode(Base64.encodeToString(signature, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * RFC 3986 percent-encoding as the service expects it; null counts as empty.
     */
    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
