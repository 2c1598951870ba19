/*
 * Turns an error into one analytics event with event id 4001. reportError copies the code and
 * message from an optional error object into an ErrorInfo, along with a module name and optional
 * extra text. reportErrorInfo then puts that into an args string on the shared parameter map, adds
 * the id and sends it.
 */
package com.alivc.live.room.report;

import android.text.TextUtils;

import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;
import com.alivc.live.base.AlivcModule;

import java.util.Map;

public class ErrorReport extends AlivcEventReportHelper {

    /**
     * A plain holder for one error; a caller may fill it directly and pass it to reportErrorInfo,
     * and module defaults to the room module.
     */
    public static class ErrorInfo {
        public int errorCode;
        public String errorMessage;
        public String module = AlivcModule.ModuleRoom.getModule();
        public String extra;
    }

    public static void reportError(AlivcEventReportPublicParam publicParam, AlivcCommonError lvbError, AlivcModule module, String infoString) {
        ErrorInfo errorInfo = new ErrorInfo();
        // With a null error, errorCode stays 0 and errorMessage stays null.
        if (lvbError != null) {
            errorInfo.errorMessage = lvbError.getErrorMessage();
            errorInfo.errorCode = lvbError.getErrorCode();
        }
        errorInfo.module = module != null ? module.getModule() : AlivcModule.ModuleRoom.getModule();
        // Null or empty info leaves extra null.
        if (!TextUtils.isEmpty(infoString)) {
            errorInfo.extra = infoString;
        }
        reportErrorInfo(publicParam, errorInfo);
    }

    public static void reportErrorInfo(AlivcEventReportPublicParam publicParam, ErrorInfo info) {
        Map<String, String> errorMap = buildErrorMap(publicParam, info);
        errorMap.put("e", "4001");
        sendEventMap(errorMap);
    }

    private static Map<String, String> buildErrorMap(AlivcEventReportPublicParam publicParam,
                                                     ErrorInfo info) {
        Map<String, String> args = resolveParams(publicParam);
        args.put("args",   "error_code=" + passThrough(String.valueOf(info.errorCode))
                + "&error_msg=" + passThrough(info.errorMessage)
                + "&error_module=" + passThrough(info.module)
                + "&sa=" + info.extra);

        return args;
    }
}
