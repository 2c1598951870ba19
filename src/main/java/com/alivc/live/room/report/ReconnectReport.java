package com.alivc.live.room.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

/**
 * 直播间重连上报
 */
public class ReconnectReport extends AlivcEventReportHelper {

    /**
     * 发起重连上报
     *
     * @param publicParam 公共参数
     */
    public static void reportReconnect(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2019");
    }

    /**
     * 重连配置上报
     *
     * @param publicParam 公共参数
     * @param expireTime 过期时间
     */
    public static void reportReconnectSet(AlivcEventReportPublicParam publicParam, String expireTime) {
        // The expiry is sent under the key "stset", the same key the login config reports
        // use, but with event 2018.
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2018");

        String args = "stset=" + passThrough(expireTime);
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }


}
