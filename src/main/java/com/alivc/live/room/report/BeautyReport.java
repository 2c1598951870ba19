/*
 * Sends beauty-related events. Each method takes the map from resolveParams, puts an event code
 * under "e" and, where there is a payload, an "args" query string, then hands the map to
 * sendEventMap. The reset event goes through reportEvent with only a code.
 */
package com.alivc.live.room.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;
import com.alivc.live.room.model.AlivcBeautyParams;

import java.util.Map;

/**
 * 美颜相关上报，包括美颜参数、美颜开关以及美颜参数重置。
 */
public class BeautyReport extends AlivcEventReportHelper {


    /**
     * 上报美颜参数设置
     *
     * @param pubParam     公共请求参数
     * @param beautyParams 调整美颜参数
     */
    public static void reportBeautyParams(AlivcEventReportPublicParam pubParam, AlivcBeautyParams beautyParams) {
        Map<String, String> reportArgs = resolveParams(pubParam);
        reportArgs.put("e", "2042");

        // Seven numeric fields are joined as key=value pairs with '&'. Unlike the other reports
        // here, these values are concatenated directly, without passThrough.
        String args = "bw=" + beautyParams.beautyWhite
                + "&bbu=" + beautyParams.beautyBuffing
                + "&btf=" + beautyParams.beautySlimFace
                + "&bbe=" + beautyParams.beautyBigEye
                + "&bsf=" + beautyParams.beautyShortenFace
                + "&bcp=" + beautyParams.beautyCheekPink
                + "&br=" + beautyParams.beautyRuddy;

        reportArgs.put("args", args);

        sendEventMap(reportArgs);
    }

    /**
     * 上报美颜开关
     *
     * @param pubParam 公共请求参数
     * @param on       是否开启美颜
     */
    public static void reportBeautyOn(AlivcEventReportPublicParam pubParam, boolean on) {
        Map<String, String> reportArgs = resolveParams(pubParam);
        reportArgs.put("e", "2041");

        // The flag is sent as "1" or "0", run through passThrough.
        String args = new StringBuilder().
                append("on=").
                append(passThrough(on ? "1" : "0")).
                toString();

        reportArgs.put("args", args);

        sendEventMap(reportArgs);
    }

    /**
     * 上报美颜默认重置
     * @param pubParam 公共请求参数
     */
    public static void reportBeautyDefault(AlivcEventReportPublicParam pubParam) {
        // Reset carries no args entry, only the event code.
        reportEvent(pubParam, "2043");
    }

}
