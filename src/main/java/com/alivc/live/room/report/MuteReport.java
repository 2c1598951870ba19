/*
 * Sends a mute toggle event that takes no public parameters from the caller.
 */
package com.alivc.live.room.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

/**
 * 关于直播间内部的静音上报
 */
public class MuteReport extends AlivcEventReportHelper{

    /**
     * 直播间内静音上报，公共参数为null
     * @param on 是否开启静音
     */
    public static void reportMuteOn(boolean on) {
        // resolveParams is given null here, so no caller parameters reach this report; on is sent
        // as 1 or 0.
        Map<String, String> reportArgs = resolveParams(null);
        reportArgs.put("e", "2054");
        String args = "on=" + (on ? 1 : 0);
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }


}
