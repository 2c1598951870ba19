// Stands in for the vendor's event-report uploader (com.alivc.eventreport, part of Aliyun's SDK and
// not served by any registry). The live-room library only hands it a device config and finished
// event maps; no host, log project or upload credentials exist anywhere in the tree, so the
// uploader is the vendor's log service client, not the library's own code. Here each event is
// written to logcat as the query line the uploader would send.
package com.alivc.eventreport;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sends the library's analytics events ("e" code, "args" and the public parameters).
 */
public class AlivcEventReport {
    private static final String TAG = "AlivcEventReport";
    private static AlivcEventReport sInstance;

    private AlivcEventReportConfig mConfig;

    public static synchronized AlivcEventReport getInstance() {
        if (sInstance == null) {
            sInstance = new AlivcEventReport();
        }
        return sInstance;
    }

    public void initWithConfig(AlivcEventReportConfig config) {
        mConfig = config;
        Log.d(TAG, "init " + config);
    }

    /**
     * Keys are sorted so the same event always gives the same line.
     */
    public void sendEvent(Map<String, String> event) {
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(event).entrySet()) {
            line.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        if (mConfig != null) {
            line.append("session=").append(mConfig.getSessionId());
        }
        Log.d(TAG, line.toString());
    }
}
