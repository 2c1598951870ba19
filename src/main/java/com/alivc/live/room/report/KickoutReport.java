/*
 * Reports kick-outs. reportKickout serializes a KickoutInfo through buildKickoutArgs and tags it
 * 2024. reportKickoutResult sends success, uid and request id under 2032. Both go out through
 * sendEventMap.
 */
package com.alivc.live.room.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

/**
 * 直播间踢人数据上报
 */

public class KickoutReport extends AlivcEventReportHelper {

    /**
     * 踢人信息上报
     * @param publicParam 公共参数
     * @param kickoutInfo 踢人的信息
     */
    public static void reportKickout(AlivcEventReportPublicParam publicParam, KickoutInfo kickoutInfo) {
        // buildKickoutArgs sets only args; the event code is put on afterwards.
        Map<String, String> reportArgs = buildKickoutArgs(publicParam, kickoutInfo);
        reportArgs.put("e", "2024");
        sendEventMap(reportArgs);
    }

    /**
     * 踢人结果上报
     *
     * @param publicParam 公共参数
     * @param isSuccess   是否成功
     * @param uid         踢人的uid
     * @param requestId   踢人的请求id
     */
    public static void reportKickoutResult(AlivcEventReportPublicParam publicParam, boolean isSuccess, String uid, String requestId) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2032");
        // succ is written as "1" or "0" directly, while uid and requestId go through passThrough.
        String args = new StringBuilder()
                .append("succ=").append(isSuccess ? "1" : "0").append("&")
                .append("uid=").append(passThrough(uid)).append("&")
                .append("req_id=").append(passThrough(requestId))
                .toString();
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }

    /**
     * 踢人信息
     */
    public static class KickoutInfo {
        /**
         * kicked defaults to false, so an unfilled KickoutInfo reports uk=0.
         */
        public boolean kicked = false;
        public String uid;
        public String requestId;
    }

    private static Map<String, String> buildKickoutArgs(AlivcEventReportPublicParam publicParam, KickoutInfo kickoutInfo) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        // The kicked flag is sent under key "uk"; the order is uk, uid, req_id, joined by '&'.
        String args = new StringBuilder()
                .append("uk=").append(kickoutInfo.kicked ? "1" : "0").append("&")
                .append("uid=").append(passThrough(kickoutInfo.uid)).append("&")
                .append("req_id=").append(passThrough(kickoutInfo.requestId))
                .toString();
        reportArgs.put("args", args);
        return reportArgs;
    }

}
