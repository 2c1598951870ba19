// Stands in for the vendor's event-report uploader config (com.alivc.eventreport, part of Aliyun's
// SDK and not served by any registry); see AlivcEventReport.
package com.alivc.eventreport;

/**
 * Device and session facts the uploader adds to every event.
 */
public class AlivcEventReportConfig {
    private String mUuid;
    private String mDeviceModel;
    private String mAppVersion;
    private String mSessionId;

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public void setDeviceModel(String deviceModel) {
        mDeviceModel = deviceModel;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public String toString() {
        return "uuid=" + mUuid + "&dm=" + mDeviceModel + "&av=" + mAppVersion + "&session=" + mSessionId;
    }
}
