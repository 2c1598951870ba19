/*
 * Reports leaving a publish session as event 2003. buildLeftMap puts left=1 or 0 and the request
 * id into args on the shared parameter map, then reportLeft adds the event id and sends it.
 */
package com.alivc.live.room.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

public class PublishStatReport extends AlivcEventReportHelper {
    public static class LeftInfo {
        public String requestId;
        /**
         * Defaults to true, so a new LeftInfo reports left=1 unless changed.
         */
        public boolean left = true;
    }

    // 退出上报
    public static void reportLeft(AlivcEventReportPublicParam publicParam, LeftInfo info) {
        Map<String, String> leftMap = buildLeftMap(publicParam, info);
        leftMap.put("e", "2003");
        sendEventMap(leftMap);
    }

    private static Map<String, String> buildLeftMap(AlivcEventReportPublicParam publicParam, LeftInfo leftInfo) {
        Map<String, String> args = resolveParams(publicParam);
        args.put("args", "left=" + passThrough(leftInfo.left ? "1" : "0")
                        + "&" + "req_id=" + leftInfo.requestId);
        return args;
    }
}
