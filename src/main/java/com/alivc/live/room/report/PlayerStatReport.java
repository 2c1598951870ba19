/*
 * Reports player-side statistics as analytics events. Each method starts from the map that
 * resolveParams returns for the shared public parameters and sets an event id under "e". Where
 * there is data, it also puts an ampersand-joined key=value string under "args", then hands the
 * map to sendEventMap. The reportEventNNNN methods carry no data and delegate to reportEvent with
 * their fixed id.
 */
package com.alivc.live.room.report;

import android.net.Uri;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

public class PlayerStatReport extends AlivcEventReportHelper {
    /**
     * Input for reportUrlInfo; url is percent-encoded before sending, resolution goes through
     * passThrough.
     */
    public static class UrlResolutionInfo {
        public String url;
        public String resolution;
    }

    public static void reportPlayTime(AlivcEventReportPublicParam publicParam,
                                      long startTime, long playTime) {
        // args holds only pt, e.g. a playTime of 1500 gives pt=1500.
        Map<String, String> args = resolveParams(publicParam);
        args.put("e", "2011");
        args.put("args", "pt=" + playTime);
        sendEventMap(args);
    }

    public static void reportUrlInfo(AlivcEventReportPublicParam publicParam, UrlResolutionInfo urlInfo){
        // buildUrlMap fills the shared parameters and args; only the event id 2010 is added here.
        Map<String, String> pullStreamInfo = buildUrlMap(publicParam, urlInfo);
        pullStreamInfo.put("e", "2010");
        sendEventMap(pullStreamInfo);
    }

    public static void reportMute(AlivcEventReportPublicParam publicParam, boolean mute) {
        Map<String, String> args = resolveParams(publicParam);
        args.put("e", "2052");
        // The flag is turned into the text 1 or 0 before it goes through passThrough.
        args.put("args", "mute="  + passThrough(mute ? "1" : "0"));
        sendEventMap(args);
    }

    /**
     * @param succ 是否成功
     * @param requestId 接口返回的requestId
     */
    public static void reportSuccess(AlivcEventReportPublicParam publicParam, boolean succ, String requestId) {
        Map<String, String> args = resolveParams(publicParam);
        args.put("e", "2056");
        // Two fields joined by '&', e.g. succ true and a request id give succ=1&req_id= followed
        // by the passed-through id.
        args.put("args", "succ=" + (succ ? "1" : "0") + "&" + "req_id=" + passThrough(requestId));
        sendEventMap(args);
    }

    private static Map<String, String> buildUrlMap(AlivcEventReportPublicParam publicParam,
                                                   UrlResolutionInfo urlInfo) {
        Map<String, String> pullStreamInfo = resolveParams(publicParam);
        // The url is encoded, so the '&' and '=' of its query cannot break up this key=value
        // string.
        pullStreamInfo.put("args",
                "url=" + Uri.encode(urlInfo.url) + "&resolution=" + passThrough(urlInfo.resolution));
        // The caller adds the event id to this map after it returns.
        return pullStreamInfo;
    }

    // 2012
    public static void reportEvent2012(AlivcEventReportPublicParam publicParam) {
        // No args entry is set here; reportEvent gets only the parameters and the id.
        reportEvent(publicParam, "2012");
    }

    /**
     * 分辨率上报
     */
    public static void reportResolution(AlivcEventReportPublicParam publicParam, String resolution) {
        // Same pattern as reportUrlInfo but with event id 2040 and only the resolution in args.
        Map<String, String> pullStreamInfo = resolveParams(publicParam);
        pullStreamInfo.put("e", "2040");
        pullStreamInfo.put("args", "resolution=" + passThrough(resolution));
        sendEventMap(pullStreamInfo);
    }

    // 2060
    public static void reportEvent2060(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2060");
    }

    // 2061
    public static void reportEvent2061(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2061");
    }

    // 2062
    public static void reportEvent2062(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2062");
    }

    // 2063
    public static void reportEvent2063(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2063");
    }

    // 2064
    public static void reportEvent2064(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2064");
    }

    // 2074
    public static void reportEvent2074(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2074");
    }

    // 2076
    public static void reportEvent2076(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2076");
    }

    // 2081
    public static void reportEvent2081(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2081");
    }

}
