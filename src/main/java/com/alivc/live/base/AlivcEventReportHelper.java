/*
 * Static helpers around the event report singleton. initEventReport configures it with device,
 * version and session data. reportEvent builds a parameter map for one event and passes it through
 * sendEventMap.
 */
package com.alivc.live.base;

import android.os.Build;
import android.text.TextUtils;

import com.alivc.eventreport.AlivcEventReport;
import com.alivc.eventreport.AlivcEventReportConfig;

import java.util.Map;
import java.util.UUID;

public class AlivcEventReportHelper {

    /**
     * 原样返回传入的字符串
     * @param source source
     * @return 字符串
     */
    public static String passThrough(String source) {
        return source;
    }

    protected static Map<String, String> resolveParams(AlivcEventReportPublicParam params) {
        // Uses the instance map if one is given, else the static one; both are fresh copies, so
        // the puts in reportEvent never touch the shared map.
        return params != null && params.getParamsMap() != null ? params.getParamsMap() : AlivcEventReportPublicParam.getStaticParamsMap();
    }

    public static void initEventReport() {
        AlivcEventReportConfig config = new AlivcEventReportConfig();

        // Each call draws a new random uuid, while the session id is the class-wide uuid fixed
        // when AlivcEventReportPublicParam loads.
        config.setUuid(UUID.randomUUID().toString());
        config.setDeviceModel(Build.MODEL);
        config.setAppVersion(AlivcSdkVersion.getVersion());
        config.setSessionId(AlivcEventReportPublicParam.uuid);

        AlivcEventReport.getInstance().initWithConfig(config);
    }

    protected static void reportEvent(AlivcEventReportPublicParam params, String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Map<String, String> sendMap = resolveParams(params);
        sendMap.put("args", "");
        sendMap.put("e", event);
        sendEventMap(sendMap);
    }

    protected static void sendEventMap(Map<String, String> sendMap) {
        if (sendMap == null) {
            return;
        }
        AlivcEventReport.getInstance().sendEvent(sendMap);
    }
}
