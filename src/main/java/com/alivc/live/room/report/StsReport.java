/*
 * Reports STS auth request and response events. Both methods write the same succ/req_id args from
 * an StsInfo and differ only in event code: 2017 for the request and 2016 for the response.
 */
package com.alivc.live.room.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

/**
 * 关于LiveRoom中专用的Sts鉴权请求.
 */
public class StsReport extends AlivcEventReportHelper {

    /**
     * Sts鉴权请求上报
     *
     * @param publicParam 公共参数
     * @param stsInfo     Sts请求的返回信息
     */
    public static void reportStsRequest(AlivcEventReportPublicParam publicParam, StsInfo stsInfo) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2017");

        // success becomes int 1 or 0 without passThrough, while requestId goes through
        // passThrough. A request with success true therefore yields succ=1 followed by the req_id
        // field.
        String args = new StringBuilder()
                .append("succ=").append(stsInfo.success ? 1 : 0).append("&")
                .append("req_id=").append(passThrough(stsInfo.requestId))
                .toString();
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }

    /**
     * 鉴权返回数据上报。
     *
     * @param publicParam 公共参数
     * @param stsInfo     Sts请求的返回信息
     */
    public static void reportStsResponse(AlivcEventReportPublicParam publicParam, StsInfo stsInfo) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2016");
        String args = new StringBuilder()
                .append("succ=").append(stsInfo.success ? 1 : 0).append("&")
                .append("req_id=").append(passThrough(stsInfo.requestId))
                .toString();
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }

    /**
     * 鉴权信息
     */
    public static class StsInfo {
        /**
         * success defaults to false, so an unset StsInfo reports succ=0.
         */
        public boolean success;
        public String requestId;
    }


}
