/*
 * Reports camera operations as events. Each method takes the map from resolveParams, puts an event
 * code under "e" and a key=value string under "args", then sends it with sendEventMap; the
 * focus-point report packs three pairs into that string. The camera switch uses reportEvent with
 * only a code. Numbers are turned into decimal strings before passThrough.
 */
package com.alivc.live.room.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

/**
 * LiveRoom的相机操作上报
 */

public class CameraReport extends AlivcEventReportHelper {

    /**
     * LiveRoom手动调节缩放上报
     * @param publicParam 公共参数对象
     * @param zoom 缩放值
     */
    public static void reportZoom(AlivcEventReportPublicParam publicParam, int zoom) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2048");
        // zoom + "" gives the decimal text, e.g. 3 becomes "3", which is then given to
        // passThrough.
        String args = "zoom=" + passThrough(zoom + "");
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }

    /**
     * Live Room应用自动对焦上报
     * @param publicParam 公共参数
     * @param auto 上报是否为自动对焦
     */
    public static void reportAutoFocus(AlivcEventReportPublicParam publicParam, boolean auto) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2046");
        // The boolean is encoded as "1" or "0" before passThrough.
        String args = "af=" + passThrough(auto ? "1" : "0");
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }

    /**
     * 点击Camera聚焦
     *
     * @param publicParam 通用参数设置
     * @param auto   聚焦 是否触发的为自动聚焦点
     * @param x   触屏聚焦点
     * @param y   触屏聚焦点
     */
    public static void reportFocusPoint(AlivcEventReportPublicParam publicParam, boolean auto, float x, float y) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2047");

        // Three pairs are joined with '&': af, then x and y from String.valueOf, so x=0.5f and
        // y=0.25f give the strings "0.5" and "0.25" before passThrough.
        String args = new StringBuilder()
                .append("af=")
                .append(passThrough(auto ? "1" : "0"))
                .append("&")
                .append("x=")
                .append(passThrough(String.valueOf(x)))
                .append("&")
                .append("y=")
                .append(passThrough(String.valueOf(y)))
                .toString();
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }

    /**
     * LiveRoom应用相机切换上报
     * @param publicParam 公共参数设置
     */
    public static void reportCameraSwitch(AlivcEventReportPublicParam publicParam) {
        // No args entry is built; only the event code is reported.
        reportEvent(publicParam, "2045");
    }

    /**
     * 相机最大缩放值上报
     *
     * @param zoom 最大缩放值
     */
    public static void reportMaxZoom(AlivcEventReportPublicParam pubParam, int zoom) {
        Map<String, String> reportArgs = resolveParams(pubParam);
        reportArgs.put("e", "2049");
        // Same shape as reportZoom, but under key "mz" and event 2049.
        String args = "mz=" + passThrough(zoom + "");
        reportArgs.put("args", args);
        sendEventMap(reportArgs);
    }

    /**
     * 闪光灯开关上报
     * @param pubParam 公共请求参数
     * @param isOpen   是否开启闪关灯
     */
    public static void reportFlash(AlivcEventReportPublicParam pubParam, boolean isOpen) {
        Map<String, String> reportArgs = resolveParams(pubParam);
        reportArgs.put("e", "2051");

        // Here the flag is the char '1' or '0', appended straight to "on=" without passThrough.
        String args = "on=" + (isOpen ? '1' : '0');
        reportArgs.put("args", args);

        sendEventMap(reportArgs);
    }

    /**
     * 上报当前缩放值
     *
     * @param pubParam 公共请求参数
     * @param currentZoom  当前缩放值
     */
    public static void reportCurrentZoom(AlivcEventReportPublicParam pubParam, int currentZoom) {
        // The current zoom is sent under the key "cz" with event 2050.
        Map<String, String> reportArgs = resolveParams(pubParam);
        reportArgs.put("e", "2050");

        String args = "cz=" + passThrough(currentZoom + "");
        reportArgs.put("args", args);

        sendEventMap(reportArgs);
    }

    /**
     * 上报摄像头位置
     *
     * @param pubParam 公共请求参数
     * @param pos      摄像头位置
     */
    public static void reportPosition(AlivcEventReportPublicParam pubParam, int pos) {
        Map<String, String> reportArgs = resolveParams(pubParam);
        reportArgs.put("e", "2053");

        // pos is sent as its decimal text; the method does not check its range.
        String args = "pos=" + passThrough(pos + "");
        reportArgs.put("args", args);

        sendEventMap(reportArgs);
    }

    /**
     * 曝光数值
     *
     * @param publicParam 公共请求参数
     * @param exposure    曝光值
     */
    public static void reportExposure(AlivcEventReportPublicParam publicParam, int exposure) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2077");

        // Exposure values keep their sign in the decimal text, so -2 is given to passThrough as
        // "-2".
        String args = "exp=" + passThrough(exposure + "");
        reportArgs.put("args", args);

        sendEventMap(reportArgs);
    }

    /**
     * 上报当前曝光度
     * @param publicParam 公共请求参数
     * @param exposureCompensation 当前曝光值
     */
    public static void reportCurrentExposure(AlivcEventReportPublicParam publicParam, int exposureCompensation) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2078");

        // The current exposure uses key "ce", distinct from "exp" used by reportExposure.
        String args = "ce=" + passThrough(exposureCompensation + "");
        reportArgs.put("args", args);

        sendEventMap(reportArgs);
    }

    /**
     * 上报曝光最大值
     *
     * @param publicParam 公共请求参数
     * @param exposure    最大曝光值
     */
    public static void reportMaxExposure(AlivcEventReportPublicParam publicParam, int exposure) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2079");

        // Min and max exposure share this shape; only the key (maxe or mine) and the code (2079 or
        // 2080) differ.
        String args = "maxe=" + passThrough(exposure + "");
        reportArgs.put("args", args);

        sendEventMap(reportArgs);
    }

    /**
     * 最小曝光量上报
     *
     * @param publicParam 公共请求参数
     * @param exposure    最小曝光值
     */
    public static void reportMinExposure(AlivcEventReportPublicParam publicParam, int exposure) {
        Map<String, String> reportArgs = resolveParams(publicParam);
        reportArgs.put("e", "2080");

        String args = "mine=" + passThrough(exposure + "");
        reportArgs.put("args", args);

        sendEventMap(reportArgs);
    }



}
