/*
 * Reports room-level statistics as analytics events: mode, first-frame time, pull-stream url and
 * request success. Each is a map from resolveParams with an event id under "e" and a key=value
 * string under "args", sent through sendEventMap. The reportEventNNNN methods send only a fixed id
 * through reportEvent.
 */
package com.alivc.live.room.report;

import android.net.Uri;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

public class RoomStatReport extends AlivcEventReportHelper {
    /**
     * Input for reportUrl; its url is percent-encoded into args.
     */
    public static class UrlInfo {
        public String url;
    }

    public static void reportMode(AlivcEventReportPublicParam publicParam, int mode) {
        Map<String, String> args = resolveParams(publicParam);
        args.put("e", "2035");
        // The int mode is turned into text first, e.g. mode 2 is passed on as "2" after mode=.
        args.put("args", "mode=" + passThrough(String.valueOf(mode)));
        sendEventMap(args);
    }


    /**
     * 首帧耗时上报
     *
     * @param publicParam 公共上报参数
     * @param time        耗时
     */
    public static void reportFirstFrame(AlivcEventReportPublicParam publicParam, long time) {
        Map<String, String> args = resolveParams(publicParam);
        args.put("e", "2014");
        // Integer division drops the remainder, e.g. a time of 2500 is sent as frst built from 2,
        // and 999 from 0.
        args.put("args", "frst=" + passThrough(String.valueOf(time / 1000)));
        sendEventMap(args);
    }

    /**
     * pull流url上报
     *
     * @param urlInfo 解析出来的pull流url
     */
    public static void reportUrl(AlivcEventReportPublicParam publicParam, UrlInfo urlInfo) {
        Map<String, String> pullStreamMap = buildUrlMap(publicParam, urlInfo);
        // buildUrlMap sets args; only event id 2013 is added here, after args.
        pullStreamMap.put("e", "2013");
        sendEventMap(pullStreamMap);
    }

    private static Map<String, String> buildUrlMap(AlivcEventReportPublicParam publicParam, UrlInfo urlInfo) {
        Map<String, String> pullStreamMap = resolveParams(publicParam);
        // The url is encoded, so the '&' and '=' of its query stay inside the url value.
        pullStreamMap.put("args", "url=" + Uri.encode(urlInfo.url));
        return pullStreamMap;
    }

    /**
     * @param succ 是否成功
     * @param requestId 接口返回的requestId
     */
    public static void reportSuccess(AlivcEventReportPublicParam publicParam, boolean succ, String requestId) {
        Map<String, String> args = resolveParams(publicParam);
        args.put("e", "2055");
        // Same shape as the player success report but with event id 2055, e.g. a failure gives
        // succ=0&req_id= followed by the passed-through id.
        args.put("args", "succ=" + (succ ? "1" : "0") + "&" + "req_id=" + passThrough(requestId));
        sendEventMap(args);
    }

    // 2015
    public static void reportEvent2015(AlivcEventReportPublicParam publicParam) {
        // Like the other reportEventNNNN methods, only the id 2015 is sent with the shared
        // parameters.
        reportEvent(publicParam, "2015");
    }

    // 2068
    public static void reportEvent2068(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2068");
    }

    // 2069
    public static void reportEvent2069(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2069");
    }

    // 2070
    public static void reportEvent2070(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2070");
    }

    // 2071
    public static void reportEvent2071(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2071");
    }
}
