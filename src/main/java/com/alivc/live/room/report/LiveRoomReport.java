package com.alivc.live.room.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

/**
 * 直播间配置信息上报。
 */

public class LiveRoomReport extends AlivcEventReportHelper {

    /**
     * 初始化配置上报，只上报accessToken
     * @param publicParam 公共参数
     * @param appId 当前的AppId，不上报
     * @param accessToken 上报的accessToken
     */
    public static void reportItSet(AlivcEventReportPublicParam publicParam, String appId, String accessToken) {
        // appId is not put into the report; only the accessToken goes out, under event code 2027.
        Map<String, String> reportArgs = resolveParams(publicParam);

        // The token is passed through passThrough before it is sent, in the same way as every
        // other report field.
        String args = "itset=" + passThrough(accessToken);

        reportArgs.put("args", args);
        reportArgs.put("e", "2027");
        sendEventMap(reportArgs);
    }

    /**
     * 登录配置上报
     * @param publicParam 公共参数
     * @param configCode 配置code
     */
    public static void reportStSet(AlivcEventReportPublicParam publicParam, String configCode) {
        // Event 2028 carries the login config; reportStSetOnline and reportStSetOffline build the
        // same "stset=" payload and differ only in event code.
        Map<String, String> reportArgs = resolveParams(publicParam);

        String args = "stset=" + passThrough(configCode);

        reportArgs.put("args", args);
        reportArgs.put("e", "2028");
        sendEventMap(reportArgs);
    }

    /**
     * 上线配置上报
     * @param publicParam 公共参数
     * @param configCode 配置code
     */
    public static void reportStSetOnline(AlivcEventReportPublicParam publicParam, String configCode) {
        Map<String, String> reportArgs = resolveParams(publicParam);

        String args = "stset=" + passThrough(configCode);

        reportArgs.put("args", args);
        // Online uses 2058 and offline uses 2059; the payload is identical, so the event code is
        // the only thing that separates them.
        reportArgs.put("e", "2058");
        sendEventMap(reportArgs);
    }

    /**
     * 下线配置上报
     * @param publicParam 公共参数
     * @param configCode 配置code
     */
    public static void reportStSetOffline(AlivcEventReportPublicParam publicParam, String configCode) {
        Map<String, String> reportArgs = resolveParams(publicParam);

        String args = "stset=" + passThrough(configCode);

        reportArgs.put("args", args);
        reportArgs.put("e", "2059");
        sendEventMap(reportArgs);
    }

    /**
     * 配置上报
     * @param publicParam 公共参数
     * @param appConfig 配置code
     */
    public static void reportItSetAlt(AlivcEventReportPublicParam publicParam, String appConfig){
        // This method and reportItSetLegacy build the same "itset=" args; only the event codes
        // 2072 and 2073 distinguish them.
        Map<String, String> reportArgs = resolveParams(publicParam);
        String args = "itset=" + passThrough(appConfig);
        reportArgs.put("args", args);
        reportArgs.put("e", "2072");
        sendEventMap(reportArgs);
    }

    /**
     * 配置上报
     * @param publicParam 公共参数
     * @param appConfig appConfig
     */
    public static void reportItSetLegacy(AlivcEventReportPublicParam publicParam, String appConfig){
        Map<String, String> reportArgs = resolveParams(publicParam);
        String args = "itset=" + passThrough(appConfig);
        reportArgs.put("args", args);
        reportArgs.put("e", "2073");
        sendEventMap(reportArgs);
    }

}
