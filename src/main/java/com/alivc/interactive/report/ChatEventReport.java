/*
 * Builds and sends chat event reports. Each report method starts from the map that resolveParams
 * returns for the public parameters and sets an event id under key e. It then joins its own fields
 * as key=value pairs separated by & into the args entry and hands the map to sendEventMap.
 */
package com.alivc.interactive.report;

import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;

import java.util.Map;

public class ChatEventReport extends AlivcEventReportHelper {

    /**
     * Carries the request id and send status into reportChatSend; both fields are public and may
     * be left unset.
     */
    public static class ChatSendInfo {
        public String requestId;

        public int sendStatus;

    }


    /**
     * 发送聊天消息
     */
    public static void reportChatSend(AlivcEventReportPublicParam publicParam, ChatSendInfo info) {
        // buildChatSendParams fills args first, so the event id is added to the same map
        // afterwards.
        Map<String, String> params = buildChatSendParams(publicParam, info);
        params.put("e", "2025");
        sendEventMap(params);

    }

    /***
     * 发言结果
     */
    public static void reportSendResult(AlivcEventReportPublicParam publicParam, boolean success, String reqId) {
        Map<String, String> params = resolveParams(publicParam);
        params.put("e", "2033");
        StringBuilder args = new StringBuilder();
        // Success is encoded as 1 or 0, so success true with reqId r1 gives args succ=1&req_id=
        // followed by passThrough of r1.
        args.append("succ").append("=").append(success ? 1 : 0).append("&");
        args.append("req_id").append("=").append(passThrough(reqId));
        params.put("args", args.toString());
        sendEventMap(params);

    }

    /**
     * 上报计数
     */
    public static void reportCounts(AlivcEventReportPublicParam publicParam, int lc, int cc, int mc) {
        Map<String, String> params = resolveParams(publicParam);
        params.put("e", "9001");
        StringBuilder args = new StringBuilder();
        args.append("lc").append("=").append(passThrough(String.valueOf(lc))).append("&");
        args.append("cc").append("=").append(passThrough(String.valueOf(cc))).append("&");
        // The mc argument is written under the key cmc, not mc.
        args.append("cmc").append("=").append(passThrough(String.valueOf(mc)));
        params.put("args", args.toString());
        sendEventMap(params);

    }

    /***
     * 同房间聊天消息发送情况
     */
    public static void reportRoomChatResult(AlivcEventReportPublicParam publicParam, boolean success, String reqId) {
        Map<String, String> params = resolveParams(publicParam);
        StringBuilder args = new StringBuilder();
        // Writing args before the event id has no effect on the result because they are separate
        // map keys.
        args.append("succ").append("=").append(success ? "1" : "0").append("&");
        args.append("req_id").append("=").append(passThrough(reqId));
        params.put("args", args.toString());
        params.put("e", "2057");


        sendEventMap(params);
    }

    private static Map<String, String> buildChatSendParams(AlivcEventReportPublicParam publicParam, ChatSendInfo info) {
        Map<String, String> params = resolveParams(publicParam);
        StringBuilder args = new StringBuilder();
        // The message type is always chat, so args begin with message_type= followed by the
        // passed-through word chat.
        args.append("message_type").append("=").append(passThrough("chat")).append("&");
        // A null info sends 0 for the send status and an empty request id.
        args.append("send").append("=").append(passThrough(String.valueOf(info != null ? info.sendStatus : 0))).append("&");
        args.append("req_id").append("=").append(info != null ? info.requestId : "");
        params.put("args", args.toString());
        return params;

    }
}
