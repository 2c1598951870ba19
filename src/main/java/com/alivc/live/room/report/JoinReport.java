/*
 * Reports room join and quit events. reportJoinInfo builds its args string from a JoinInfo through
 * buildJoinArgs and then sets event 2002. The uid, validity, enter and quit methods each put a
 * code and a short valid= or succ= payload on the map from resolveParams before sendEventMap.
 */
package com.alivc.live.room.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

/**
 * 关于直播间加入房间信息上报
 */
public class JoinReport extends AlivcEventReportHelper {

    /**
     * 加入房间的相关信息上报。具体定义见 内部类JoinInfo。
     * @param publicParam 公共参数
     * @param joinInfo 加入当前Live Room的具体配置和信息
     */
    public static void reportJoinInfo(AlivcEventReportPublicParam publicParam, JoinInfo joinInfo) {
        // buildJoinArgs returns the map with args set but no "e", so the code must be added here
        // before sending.
        Map<String, String> reportArgs = buildJoinArgs(publicParam, joinInfo);
        reportArgs.put("e", "2002");
        sendEventMap(reportArgs);
    }

    /**
     * 上报userId是否有效
     * @param publicParam 公共参数
     * @param userId 用户id
     * @param isValidUid 是否有效
     */
    public static void reportValidUid(AlivcEventReportPublicParam publicParam, String userId, boolean isValidUid){
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2037");
        // valid is appended as int 1 or 0 with no passThrough; only the uid goes through
        // passThrough.
        String args = "valid=" + (isValidUid ? 1 : 0) + "&" + "uid=" + passThrough(userId);
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }

    /**
     * 上报是否有效
     * @param publicParam 公共参数
     * @param isValid 是否有效
     */
    public static void reportValid(AlivcEventReportPublicParam publicParam, boolean isValid){
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2036");
        String args ="valid=" + (isValid ? 1 : 0) ;
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }

    private static Map<String, String> buildJoinArgs(AlivcEventReportPublicParam publicParam, JoinInfo joinInfo) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        // Six fields are written in fixed order and joined with '&'. With JoinInfo defaults, the
        // strings given to passThrough for joined, role, afsm and ert are "1", "audience", "0" and
        // "0"; requestId and region default to null.
        String args = new StringBuilder()
                .append("joined=").append(passThrough(joinInfo.joined ? "1" : "0")).append("&")
                .append("role=").append(passThrough(joinInfo.role)).append("&")
                .append("afsm=").append(passThrough(joinInfo.afsm ? "1" : "0")).append("&")
                .append("ert=").append(passThrough(String.valueOf(joinInfo.enterRoundTripTime))).append("&")
                .append("req_id=").append(passThrough(joinInfo.requestId)).append("&")
                .append("region=").append(passThrough(joinInfo.region))
                .toString();
        reportArgs.put("args", args);
        return reportArgs;
    }

    /**
     * 加入房间的结果上报。
     *
     * @param publicParam 公共请求参数
     * @param result      是否加入成功。
     */
    public static void reportEnterResult(AlivcEventReportPublicParam publicParam, boolean result) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2038");

        // succ is 1 on true and 0 on false, added without passThrough; reportQuitResult does the
        // same under 2039.
        String args = "succ=" + (result ? 1 : 0);
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }

    /**
     * 退出房间的结果上报，
     *
     * @param publicParam 公共请求参数
     * @param result      是否退出成功
     */
    public static void reportQuitResult(AlivcEventReportPublicParam publicParam, boolean result) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2039");

        String args = "succ=" + (result ? 1 : 0);
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }

    /**
     * 加入房间信息
     */
    public static class JoinInfo {
        /**
         * Defaults describe an audience member who has joined, with afsm off and a zero round-trip
         * time until set.
         */
        public boolean joined = true;
        public String role = "audience";
        public boolean afsm = false;
        public String requestId;
        public String region;
        public long enterRoundTripTime = 0;
    }
}
