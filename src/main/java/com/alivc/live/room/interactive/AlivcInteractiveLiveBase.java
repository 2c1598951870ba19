package com.alivc.live.room.interactive;

import android.text.TextUtils;

import com.alivc.live.base.AlivcEventReportPublicParam;
import com.alivc.live.base.AlivcSdkVersion;
import com.alivc.live.room.constants.AlivcLiveRole;
import com.alivc.live.room.report.MuteReport;
import com.alivc.log.AlivcLog;
import com.alivc.log.AlivcLogLevel;
import com.alivc.log.AlivcLogMode;
import com.alivc.net.AlivcNetManager;

/**
 * Live room base info and setting
 */


public class AlivcInteractiveLiveBase {

    /**
     * obtain the SDK version
     *
     * @return SDK version
     */
    public static String getSDKVersion() {
        return AlivcSdkVersion.getVersion();
    }

    /**
     * set whether output log
     *
     * @param enable whether output
     */
    public static void setLogEnable(boolean enable) {
        // This single switch controls local log printing, network-layer logging and the
        // mute-report state together.
        if (enable) {
            AlivcLog.getInstance().enableDebug(AlivcLogMode.AlivcLogModePrint);
        } else {
            AlivcLog.getInstance().disableDebug();
        }

        AlivcNetManager.setLogEnable(enable);

        MuteReport.reportMuteOn(enable);
    }

    /**
     * setting log level
     *
     * @param logLevel log level
     */
    public static void setLogLevel(AlivcLogLevel logLevel) {
        // A null level is ignored, so the logger and the event-report level keep their current
        // value.
        if (logLevel != null) {
            AlivcLog.getInstance().setLevel(logLevel);
            AlivcEventReportPublicParam.setLogLevel(logLevel);
        }
    }

    /**
     * 设置用户信息
     *
     * @param userInfo 用户信息
     */
    public static void setAlivcUserInfo(String userInfo) {
        // Null or empty strings are ignored, so a user id set earlier cannot be cleared this way.
        if (!TextUtils.isEmpty(userInfo)) {
            AlivcEventReportPublicParam.setUserId(userInfo);
        }
    }

    /**
     * 设置应用Id
     *
     * @param appId 应用Id
     */
    public static void setAppId(String appId) {
        // Null or empty ids are ignored, so an earlier application id stays in effect.
        if (!TextUtils.isEmpty(appId)) {
            AlivcEventReportPublicParam.setApplicationId(appId);
        }
    }

    /**
     * 设置角色类型
     *
     * @param role 角色类型
     */
    public static void setAlivcLiveRole(AlivcLiveRole role) {
        if (role != null) {
            AlivcEventReportPublicParam.setRole(role.getLivingRoleName());
        }
    }
}
