/*
 * Reports connection events. Four methods share event code 2026 and are told apart by the type=
 * prefix in args (sc, mc, kou, fb), while connect and disconnect use their own codes. Each builds
 * a map with resolveParams, sets "e" and "args", and sends it via sendEventMap.
 */
package com.alivc.live.room.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

/**
 * 直播间连接状态上报
 */
public class ConnectReport extends AlivcEventReportHelper {

    /**
     * 上报sc类型的状态
     * @param publicParam 公共参数
     * @param streamState 状态值
     */
    public static void reportStreamState(AlivcEventReportPublicParam publicParam, int streamState) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2026");

        // Produces "type=sc&state=" followed by passThrough of the state's decimal text, e.g. 2
        // becomes "2".
        String args = "type=sc" + "&" + "state=" + passThrough(String.valueOf(streamState));
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }


    /**
     * 连接状态上报
     *
     * @param publicParam 公共参数
     * @param connected  是否连接
     * @param area       连接地址
     * @param id         客户端id
     */
    public static void reportConnect(AlivcEventReportPublicParam publicParam, boolean connected, String area, String id) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2020");

        // Three fields are joined with '&': connected as "1" or "0", then area under key "url" and
        // id under "cid", each through passThrough.
        String args = "connected=" + passThrough(connected ? "1" : "0") + "&"
                + "url=" + passThrough(area) + "&"
                + "cid=" + passThrough(id);
        reportArgs.put("args", args);

        sendEventMap(reportArgs);

    }

    /**
     * LiveRoom断开连接上报
     * @param publicParam 公共参数
     */
    public static void reportDisconnect(AlivcEventReportPublicParam publicParam) {
        // Only the code is sent, via reportEvent.
        reportEvent(publicParam, "2021");
    }

    /**
     * 上报mc类型的状态
     *
     * @param publicParam 公共参数
     * @param streamType 状态值
     */
    public static void reportMcState(AlivcEventReportPublicParam publicParam, int streamType) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2026");

        // Same layout as reportStreamState, but with type=mc so the two can be separated under the
        // shared code.
        String args = "type=mc" + "&"
                + "state=" + passThrough(String.valueOf(streamType));
        reportArgs.put("args", args);

        sendEventMap(reportArgs);
    }

    /**
     * 上报kou类型的消息
     *
     * @param publicParam     公共参数
     * @param otherRequestUid 用户id
     */
    public static void reportKouUid(AlivcEventReportPublicParam publicParam, String otherRequestUid) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2026");
        // The uid is the only field after the type, and it goes through passThrough.
        String args = "type=" + "kou" + "&" + "uid=" + passThrough(otherRequestUid);
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }

    /**
     * 上报fb类型的消息
     * @param publicParam 公共参数
     */
    public static void reportFb(AlivcEventReportPublicParam publicParam) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2026");
        // The fb type carries no further fields.
        String args = "type=" + "fb";
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }
}
