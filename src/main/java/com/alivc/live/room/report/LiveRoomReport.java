package com.alivc.live.room.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

/**
 * 直播间配置信息上报。
 */

public class LiveRoomReport extends AlivcEventReportHelper {

    /**
     * 初始化配置上报，只上报过期时间
     * @param publicParam 公共参数
     * @param securityToken 当前的token，不上报
     * @param expireTime 上报的过期时间
     */
    public static void reportItSet(AlivcEventReportPublicParam publicParam, String securityToken, String expireTime) {
        // securityToken is not put into the report; only the expireTime goes out, under event
        // code 2027.
        Map<String, String> reportArgs = resolveParams(publicParam);

        // The expiry is passed through passThrough before it is sent, in the same way as every
        // other report field.
        String args = "itset=" + passThrough(expireTime);

        reportArgs.put("args", args);
        reportArgs.put("e", "2027");
        sendEventMap(reportArgs);
    }

    /**
     * 登录配置上报
     * @param publicParam 公共参数
     * @param expireTime 过期时间
     */
    public static void reportStSet(AlivcEventReportPublicParam publicParam, String expireTime) {
        // Event 2028 carries the login config; reportStSetCloseExpire and reportStSetExpired build
        // the same "stset=" payload and differ only in event code.
        Map<String, String> reportArgs = resolveParams(publicParam);

        String args = "stset=" + passThrough(expireTime);

        reportArgs.put("args", args);
        reportArgs.put("e", "2028");
        sendEventMap(reportArgs);
    }

    /**
     * 即将过期上报
     * @param publicParam 公共参数
     * @param expireTime 过期时间
     */
    public static void reportStSetCloseExpire(AlivcEventReportPublicParam publicParam, String expireTime) {
        Map<String, String> reportArgs = resolveParams(publicParam);

        String args = "stset=" + passThrough(expireTime);

        reportArgs.put("args", args);
        // Close to expiry uses 2058 and expired uses 2059; the payload is identical, so the event
        // code is the only thing that separates them.
        reportArgs.put("e", "2058");
        sendEventMap(reportArgs);
    }

    /**
     * 已过期上报
     * @param publicParam 公共参数
     * @param expireTime 过期时间
     */
    public static void reportStSetExpired(AlivcEventReportPublicParam publicParam, String expireTime) {
        Map<String, String> reportArgs = resolveParams(publicParam);

        String args = "stset=" + passThrough(expireTime);

        reportArgs.put("args", args);
        reportArgs.put("e", "2059");
        sendEventMap(reportArgs);
    }

    /**
     * 即将过期上报
     * @param publicParam 公共参数
     * @param expireTime 过期时间
     */
    public static void reportItSetCloseExpire(AlivcEventReportPublicParam publicParam, String expireTime){
        // This method and reportItSetExpired build the same "itset=" args; only the event codes
        // 2072 and 2073 distinguish them.
        Map<String, String> reportArgs = resolveParams(publicParam);
        String args = "itset=" + passThrough(expireTime);
        reportArgs.put("args", args);
        reportArgs.put("e", "2072");
        sendEventMap(reportArgs);
    }

    /**
     * 已过期上报
     * @param publicParam 公共参数
     * @param expireTime 过期时间
     */
    public static void reportItSetExpired(AlivcEventReportPublicParam publicParam, String expireTime){
        Map<String, String> reportArgs = resolveParams(publicParam);
        String args = "itset=" + passThrough(expireTime);
        reportArgs.put("args", args);
        reportArgs.put("e", "2073");
        sendEventMap(reportArgs);
    }

}
