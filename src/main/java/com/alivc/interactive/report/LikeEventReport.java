/*
 * Reports like outcomes. reportLikeResult sends the result of a like request, and reportLikeCount
 * sends the result of fetching the total. Each builds a map from resolveParams with an event id
 * under e and an args string of &-joined key=value pairs.
 */
package com.alivc.interactive.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

public class LikeEventReport extends AlivcEventReportHelper {


    public static class LikeResult {
        /**
         * Starts as an empty string rather than null.
         */
        public String requestId = "";

        public boolean success;
    }

    /**
     * 点赞结果
     */
    public static void reportLikeResult(AlivcEventReportPublicParam publicParam, LikeResult likeResult) {
        Map<String, String> params = resolveParams(publicParam);
        params.put("e", "2022");
        StringBuilder args = new StringBuilder();
        // likeResult is read without a null check, so callers must pass an instance.
        args.append("succ").append("=").append(likeResult.success ? 1 : 0).append("&");
        args.append("req_id").append("=").append(passThrough(likeResult.requestId));
        params.put("args", args.toString());
        sendEventMap(params);

    }

    /**
     * 从服务器获取点赞总数量
     */
    public static void reportLikeCount(AlivcEventReportPublicParam publicParam, boolean succ, long likeCount, String reqId) {
        Map<String, String> params = resolveParams(publicParam);
        params.put("e", "2034");
        StringBuilder args = new StringBuilder();
        args.append("succ").append("=").append(succ ? 1 : 0).append("&");
        args.append("req_id").append("=").append(passThrough(reqId)).append("&");
        // The count is appended as raw text, not through passThrough, and is the last pair.
        args.append("count").append("=").append(likeCount);
        params.put("args", args.toString());
        sendEventMap(params);
    }
}
