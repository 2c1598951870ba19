/*
 * Reports preview lifecycle events through reportEvent, one code per event. Start, stop and pause
 * skip the report when the public parameters are null.
 */
package com.alivc.live.room.report;

import com.alivc.live.base.AlivcEventReportPublicParam;
import com.alivc.live.base.AlivcEventReportHelper;

/**
 * 直播间预览上报
 */

public class PreviewReport extends AlivcEventReportHelper {

    /**
     * 开启预览上报，公共参数为null时不上报
     * @param publicParam 公共参数
     */
    public static void reportPreviewStart(AlivcEventReportPublicParam publicParam) {
        // A null publicParam means nothing is sent for start; stop and pause guard the same way.
        if (publicParam != null) {
            reportEvent(publicParam, "2029");
        }
    }

    /**
     * 停止预览上报，公共参数为null时不上报
     * @param publicParam 公共参数
     */
    public static void reportPreviewStop(AlivcEventReportPublicParam publicParam) {
        if (publicParam != null) {
            reportEvent(publicParam, "2030");
        }
    }

    /**
     * 暂停预览上报，公共参数为null时不上报
     * @param publicParam 公共参数
     */
    public static void reportPreviewPause(AlivcEventReportPublicParam publicParam) {
        if (publicParam != null) {
            reportEvent(publicParam, "2031");
        }
    }

    /**
     * 预览帧上报
     * @param publicParam 公共参数
     */
    public static void reportPreviewFrame(AlivcEventReportPublicParam publicParam) {
        // Frame, snapshot and error have no null guard and pass the argument to reportEvent as
        // given.
        reportEvent(publicParam, "2065");
    }

    /**
     * 预览快照上报
     * @param publicParam 公共参数
     */
    public static void reportPreviewSnapshot(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2066");
    }

    /**
     * 预览错误上报
     * @param publicParam 公共参数
     */
    public static void reportPreviewError(AlivcEventReportPublicParam publicParam) {
        reportEvent(publicParam, "2067");
    }




}
