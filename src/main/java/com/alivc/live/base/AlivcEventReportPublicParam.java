/*
 * Collects the key-value fields attached to every event report. Process-wide values live in static
 * fields and in a static map built once at class load. getStaticParamsMap copies that map and
 * overlays the current static values and a fresh timestamp. getParamsMap layers one instance's
 * trace, room, terminal, version, network and app-name values on top. The constructor also resets
 * shared static state, so setLogLevel and setApplicationId take effect only when called after the
 * last construction.
 */
package com.alivc.live.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alivc.log.AlivcLogLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 用于上报的相关数据
 */
public class AlivcEventReportPublicParam {

    /**
     * Built in the static block below from values read at class load; later setModule or
     * setSubmodule calls do not change the copies stored here.
     */
    private static Map<String, String> sPublicParam = new HashMap<>();

    //请求参数
    private static String product = "ilive";  //产品线
    private static String module = "interactive"; //功能模块
    private static String submodule = "";
    private static String businessId = ""; //业务标识
    /**
     * Stays null until setTraceId, so "ri" maps to null before then.
     */
    private String requestId; //请求标识，与traceId相同
    private static String videoType = "live"; //视频类型
    private static String deviceModel = Build.MODEL; //终端机型
    private static String operationSystem = "Android"; //终端类型
    private static String deviceBrand = Build.BRAND; //设备品牌
    private static String deviceManu = Build.MANUFACTURER; //设备制造厂商
    private static String osVersion = Build.VERSION.RELEASE; //系统版本

    private static String sLogVersion = ""; //java层日志服务协议版本

    private static String sLogLevel = ""; //java层日志级别

    /**
     * Fixed for the life of the class, so all reports in one process share it; it also serves as
     * the report session id.
     */
    public static final String uuid = UUID.randomUUID().toString(); //唯一标识
    private static String videoUrl = ""; //视频播放地址
    private static String cdnIp = "0.0.0.0"; //cdn ip
    /**
     * Null until a construction fills it, which lets the constructor use it as a run-once flag for
     * the IP lookup.
     */
    private static String hn = null;// 域名/IP
    private static String sApplicationId = "";
    private static String sUserId = "";
    private static String sRole = "";

    static {
        // Runs after the static fields above are assigned, since they precede this block in the
        // file; "cdnIp" gets its initial value here and is overwritten with the current one in
        // getStaticParamsMap.
        sPublicParam.put("pd", product);
        sPublicParam.put("md", module);
        sPublicParam.put("sm", submodule);
        sPublicParam.put("bi", businessId);

        sPublicParam.put("vt", videoType);
        //终端机型
        sPublicParam.put("dm", deviceModel);
        //终端类型
        sPublicParam.put("os", operationSystem);
        //系统版本
        sPublicParam.put("ov", osVersion);
        sPublicParam.put("uuid", uuid);
        sPublicParam.put("cdnIp", cdnIp);
    }

    private String time = ""; //时间戳，精确到毫秒
    private String traceId = ""; //追踪Id
    private String roomId = ""; //房间Id

    private String terminalType = "phone"; //终端类型
    private String appVersion = ""; //app版本号
    private String connection = ""; //网络类型

    private String applicationName = ""; //app名
    private Context context = null; //上下文信息

    //日志内容参数
    private String event = ""; //事件标识
    private String args = ""; //参数

    public AlivcEventReportPublicParam(Context context, String applicationId) {
        time = System.currentTimeMillis() + "";
        // These shared values are reset on every construction, so a level set earlier through
        // setLogLevel goes back to "info".
        sLogLevel = "info";
        sLogVersion = "1.1";

        // The IP lookup runs only while hn is still null; if it yields null, the next construction
        // tries again.
        if (hn == null) {
            cdnIp = AlivcEventUtils.getIp(context);//初始化时获取一次终端ip
            hn = AlivcEventUtils.getIp(context);
        }
        terminalType = getTerminalType(context);
        appVersion = AlivcSdkVersion.getVersion();
        connection = getNetworkType(context);
        // Shared static, overwritten by each new instance; e.g. "demo" becomes "demo|Android", and
        // a null id becomes "null|Android" through string concatenation.
        sApplicationId = applicationId + "|" + operationSystem;
        applicationName = getApplicationName(context);
        this.context = context;
    }

    private String getApplicationId(Context context) {
        String applicationId = "";
        try {
            applicationId = context.getPackageName();
        } catch (Exception e) {
        }
        return applicationId;
    }

    /**
     * Returns the app label; any failure yields "". The cast assumes the label is a String.
     */
    private String getApplicationName(Context context) {
        String label = "";
        try {
            String pName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pName, 0);
            if (appInfo != null) {
                label = (String) context.getPackageManager().getApplicationLabel(appInfo);
            }
        } catch (Exception e) {
        }
        return label;
    }

    /**
     * Returns "wifi" for an active Wi-Fi network, "cellnetwork" for any other type, and an empty
     * string when there is no active network.
     */
    private String getNetworkType(Context context) {
        String type = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "wifi";
            } else {
                type = "cellnetwork";
            }
        }
        return type;
    }

    // 拼接成查询串形式的上报参数
    private String getParam(String eventName, String eventArgs, String moduleName) {
        // Values are concatenated without encoding and the string ends with a trailing "&"; the md
        // key takes the moduleName argument, not the module field.
        return "t=" + time + "&ll=" + sLogLevel + "&lv=" + sLogVersion + "&pd=" + product + "&md=" + moduleName + "&bi="
                + businessId + "&ri=" + requestId + "&e=" + eventName + "&args=" + eventArgs + "&vt=" + videoType + "&tt="
                + terminalType + "&dm=" + deviceModel + "&dma=" + deviceManu + "&db=" + deviceBrand + "&av="
                + appVersion + "&uuid=" + uuid + "&vu=" + videoUrl + "&cdnIp=" + cdnIp + "&sm=" + submodule + "&os="
                + operationSystem + "&ov=" + osVersion + "&app_id=" + sApplicationId + "&app_n=" + applicationName
                + "&ti=" + traceId + "&rid=" + roomId + "&";
    }

    public static void generateRequestId() {
    }

    public static String getSubmodule() {
        return submodule;
    }

    public static void setUserId(String uid) {
        sUserId = uid;
    }

    public static void setRole(String role) {
        sRole = role;
    }

    /**
     * Returns a new map on each call, so callers may add keys without affecting sPublicParam; the
     * puts below override load-time entries such as cdnIp.
     */
    public static Map<String, String> getStaticParamsMap() {
        Map<String, String> tmp = new HashMap<>();
        tmp.putAll(sPublicParam);
        tmp.put("t", String.valueOf(System.currentTimeMillis()));
        tmp.put("ll", sLogLevel);
        tmp.put("lv", sLogVersion);
        tmp.put("app_id", sApplicationId);
        tmp.put("hn", hn);
        tmp.put("cdnIp", cdnIp);
        tmp.put("vu", videoUrl);
        tmp.put("db", deviceBrand);
        tmp.put("dma", deviceManu);
        tmp.put("role", sRole);
        tmp.put("uid", sUserId);
        return tmp;
    }

    public Map<String, String> getParamsMap() {
        Map<String, String> tmp = new HashMap<>();
        // 每次重新获取一遍网络类型
        if (context != null) {
            connection = getNetworkType(context);
        }
        tmp.putAll(getStaticParamsMap());
        tmp.put("ti", traceId);
        tmp.put("rid", roomId);
        tmp.put("tt", terminalType);
        tmp.put("av", appVersion);
        tmp.put("co", connection);
        tmp.put("app_n", applicationName);
        tmp.put("ri", requestId);
        return tmp;
    }

    public static void setModule(String mModule) {
        module = mModule;
    }

    public static void setSubmodule(String mSubmodule) {
        submodule = mSubmodule;
    }

    public static void setVideoUrl(String newVideoUrl) {
        videoUrl = newVideoUrl;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    public static void setApplicationId(String applicationId) {
        // Null or empty ids are ignored; others get the same "|Android" suffix as in the
        // constructor.
        if (!TextUtils.isEmpty(applicationId)) {
            sApplicationId = applicationId + "|" + operationSystem;
        }
    }

    public static void setLogLevel(AlivcLogLevel level) {
        // A null or unlisted level leaves sLogLevel unchanged; call this after constructing an
        // instance, since the constructor resets the level to "info".
        if (AlivcLogLevel.AlivcLogLevelDebug.equals(level)) {
            sLogLevel = "debug";
        } else if (AlivcLogLevel.AlivcLogLevelInfo.equals(level)) {
            sLogLevel = "info";
        } else if (AlivcLogLevel.AlivcLogLevelWarn.equals(level)) {
            sLogLevel = "warn";
        } else if (AlivcLogLevel.AlivcLogLevelError.equals(level)) {
            sLogLevel = "error";
        }
    }

    private String getTerminalType(Context context) {
        // Returns "pad" when AlivcEventUtils.isPad returns true, else "phone".
        if (AlivcEventUtils.isPad(context)) {
            return "pad";
        }
        return "phone";
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    /**
     * Sets both the trace id and the request id, so ti and ri carry the same value afterwards.
     */
    public void setTraceId(String ti) {
        traceId = ti;
        requestId = ti;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getOperationSystem() {
        return operationSystem;
    }


}
