/*
 * Sends live room requests for likes, like totals, chat messages, chat history and IM tokens as
 * HTTP GETs through an AlivcNetManager built from STS credentials. Each public request method
 * fills a fresh parameter map with an Action value from ParamKeys plus the app id and room id. It
 * then hands the map to a private helper that issues the GET against the static host and turns the
 * JSON reply into a model object, or into an AlivcCommonError, on the callback. Instance state is
 * the app id from the constructor and the user id from setUserInfo, while the host is shared by
 * every instance.
 */
package com.alivc.interactive.room;

import com.alivc.auth.AlivcSts;
import com.alivc.auth.AlivcToken;
import com.alivc.interactive.constant.ParamKeys;
import com.alivc.interactive.model.AlivcRoomTotalCount;
import com.alivc.interactive.model.ChatHistory;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.AlivcLiveEnvironment;
import com.alivc.live.base.AlivcModule;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.net.AlivcNetManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request call builds its own HashMap, so separate calls never share a parameter map.
 */
public class RoomManager {
    /**
     * Created once in the constructor; refreshSts updates its credentials instead of replacing it.
     */
    private AlivcNetManager netManager = null;
    private String appId;
    private String instanceId;
    /**
     * Null until setUserInfo runs; sendChatMessage and refreshToken put it under AppUid as it
     * stands, so setUserInfo has to be called before them.
     */
    private String appUid;
    private String accessKey;
    private String secretKey;
    protected static int requestTimeout = 60 * 1000;
    private static String moduleName = "LiveVideoBroadcastingRoomManager";
    /**
     * Default base URL for every request. It is static, so setEnvironment changes it for all
     * RoomManager instances, and each request reads it at call time.
     */
    private static String lvbHost = "https://live.aliyuncs.com";

    /**
     * Takes all four STS values (access key, secret key, security token and expire time) from sts
     * to build the net manager; sts must be non-null because it is dereferenced immediately.
     */
    public RoomManager(String appId, AlivcSts sts) {
        accessKey = sts.getStsAccessKey();
        secretKey = sts.getStsSecretKey();
        this.appId = appId;
        netManager = new AlivcNetManager(sts.getStsAccessKey(), sts.getStsSecretKey(), sts.getStsSecurityToken(), sts.getStsExpireTime());

    }

    /**
     * Forwards the four new STS values to the existing net manager rather than building a new one;
     * sts must be non-null.
     */
    public void refreshSts(AlivcSts sts) {
        accessKey = sts.getStsAccessKey();
        secretKey = sts.getStsSecretKey();
        netManager.refreshSts(sts.getStsAccessKey(), sts.getStsSecretKey(), sts.getStsSecurityToken(), sts.getStsExpireTime());

    }

    /**
     * Tries to read the error text as JSON to recover its RequestId; if the text is not JSON, the
     * exception is swallowed and the request id stays empty. The error carries the raw code and
     * text plus the room module code, so code 403 with text {"RequestId":"abc"} gives an error
     * with code 403 and request id abc.
     */
    private void reportFailure(int errorCode, String errorMsg, IAlivcCallback callback) {
        String requestId = "";
        try {
            JSONObject root = new JSONObject(errorMsg);
            requestId = root.optString("RequestId");
        } catch (Exception e) {

        }
        if (callback != null) {
            callback.onFailure(new AlivcCommonError(errorCode, errorMsg, AlivcModule.ModuleRoom.getModuleCode(), requestId));
        }
    }

    /**
     * Ignores a null environment or a null or empty host and keeps the current host; otherwise the
     * new host applies to all instances from their next request.
     */
    public static void setEnvironment(AlivcLiveEnvironment environment) {
        if (environment != null && environment.getLvbHost() != null && !"".equals(environment.getLvbHost())) {
            RoomManager.lvbHost = environment.getLvbHost();
        }

    }

    /**
     * A reply counts as successful when it lacks the field named by AlivcNetManager.STATUS_CODE,
     * or when that field equals 200. A value of 403, for example, leads to onFailure with the
     * parse-result-failed code and the reply text. Transport failures go to reportFailure instead.
     */
    private void doLike(String host, Map<String, String> params, final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int responseCode, String responeMsg) {
                reportFailure(responseCode, responeMsg, callback);
            }

            @Override
            public void onSendSucResponse(String responseMsg) {
                boolean success = false;
                String requestId = "";

                try {
                    JSONObject root = new JSONObject(responseMsg);
                    requestId = root.optString("RequestId");
                    // getInt throws JSONException when the status value is not numeric, which
                    // sends the call down the parse-failure path below.
                    if (root.has(AlivcNetManager.STATUS_CODE)) {
                        int statusCode = root.getInt(AlivcNetManager.STATUS_CODE);
                        success = statusCode == 200;
                    } else {
                        success = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(-1, "parse failed " + responseMsg));
                    }
                    return;
                }
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    if (success) {
                        callback.onSuccess(new AlivcCommonSuccess(requestId));
                    } else {
                        callback.onFailure(new AlivcCommonError(AlivcCommonError.ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(), "Do like failed: " + responseMsg, AlivcModule.ModuleRoom.getModuleCode(), requestId));
                    }
                }

            }
        });

    }

    /**
     * Uses the same status rules as doLike, but parses the whole reply into an AlivcRoomTotalCount
     * and hands that object to onSuccess.
     */
    private void requestLikeInfo(String host, Map<String, String> params, final IAlivcCallback<AlivcRoomTotalCount, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int responseCode, String responeMsg) {
                reportFailure(responseCode, responeMsg, callback);
            }

            @Override
            public void onSendSucResponse(String responseMsg) {
                boolean success = false;
                String requestId = "";
                AlivcRoomTotalCount result = new AlivcRoomTotalCount();

                try {
                    JSONObject root = new JSONObject(responseMsg);
                    requestId = root.optString("RequestId");
                    // Parsing happens before the status check, so a reply with a non-200 status is
                    // still parsed even though only the error reaches the callback.
                    result.parse(root);
                    if (root.has(AlivcNetManager.STATUS_CODE)) {
                        int statusCode = root.getInt(AlivcNetManager.STATUS_CODE);
                        success = statusCode == 200;
                    } else {
                        success = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(-1, "parse failed " + responseMsg));
                    }
                    return;
                }
                if (callback != null) {
                    if (success) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(new AlivcCommonError(AlivcCommonError.ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(), "Describe Like Info failed: " + responseMsg, AlivcModule.ModuleRoom.getModuleCode(), requestId));
                    }
                }

            }
        });

    }

    /**
     * Parses the reply into a ChatHistory the same way requestLikeInfo fills its total count, then
     * applies the same status rules.
     */
    private void queryChatHistory(String host, Map<String, String> params, final IAlivcCallback<ChatHistory, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int responseCode, String responeMsg) {
                reportFailure(responseCode, responeMsg, callback);
            }

            @Override
            public void onSendSucResponse(String responeMsg) {
                boolean success = false;
                String requestId = "";
                ChatHistory result = new ChatHistory();

                try {
                    JSONObject root = new JSONObject(responeMsg);
                    requestId = root.optString("RequestId");

                    result.parse(root);

                    if (root.has(AlivcNetManager.STATUS_CODE)) {
                        int statusCode = root.getInt(AlivcNetManager.STATUS_CODE);
                        success = statusCode == 200;
                    } else {
                        success = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(-1, "parse failed " + responeMsg));
                    }
                    return;
                }
                if (callback != null) {
                    if (success) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(new AlivcCommonError(AlivcCommonError.ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(), "Query Chat Histroy failed: " + responeMsg, AlivcModule.ModuleRoom.getModuleCode(), requestId));
                    }
                }

            }
        });
    }

    /**
     * Builds an AlivcToken from the reply's RequestId, Token and TokenExpireTime fields. optString
     * yields an empty string for a missing field, so a reply with no status field and no Token
     * still reaches onSuccess with an empty token.
     */
    private void applyImToken(String host, Map<String, String> params, final IAlivcCallback<AlivcToken, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int responseCode, String responeMsg) {
                reportFailure(responseCode, responeMsg, callback);
            }

            @Override
            public void onSendSucResponse(String responeMsg) {
                boolean success = false;
                String requestId = "";
                AlivcToken result = new AlivcToken();

                try {
                    JSONObject root = new JSONObject(responeMsg);
                    requestId = root.optString("RequestId");
                    if (root.has(AlivcNetManager.STATUS_CODE)) {
                        int statusCode = root.getInt(AlivcNetManager.STATUS_CODE);
                        success = statusCode == 200;
                    } else {
                        success = true;
                    }


                    // The token fields are set before success is known, but the object reaches
                    // onSuccess only when the status allows it.
                    result.setRequestId(requestId);
                    result.setSecurityToken(root.optString("Token"));
                    result.setExpireTime(root.optString("TokenExpireTime"));


                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(-1, "parse failed " + responeMsg));
                    }
                    return;
                }
                if (callback != null) {
                    if (success) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(new AlivcCommonError(AlivcCommonError.ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(), "Apply IM Token failed: " + responeMsg, AlivcModule.ModuleRoom.getModuleCode(), requestId));
                    }
                }
            }
        });
    }

    /**
     * 点赞
     */
    public void sendLike(String roomId, int count, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        // The count goes out as decimal text, so count 5 gives a map of Action=Like, AppId, RoomId
        // and Count=5. There is no range check, so a zero or negative count is sent as given.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put(ParamKeys.actionKey, ParamKeys.likeAction);

        paramsMap.put(ParamKeys.appIdKey, appId);

        paramsMap.put(ParamKeys.roomIdKey, roomId);

        paramsMap.put(ParamKeys.countKey, String.valueOf(count));


        doLike(lvbHost, paramsMap, callback);
    }

    /**
     * Requests DescribeLikeInfo for the room with only Action, AppId and RoomId; no user id is
     * sent.
     */
    public void getLikeInfo(String roomId, IAlivcCallback<AlivcRoomTotalCount, AlivcCommonError> callback) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put(ParamKeys.actionKey, ParamKeys.describeLikeInfoAction);

        paramsMap.put(ParamKeys.appIdKey, appId);
        paramsMap.put(ParamKeys.roomIdKey, roomId);
        requestLikeInfo(lvbHost, paramsMap, callback);
    }

    /**
     * 发送消息
     *
     * @param message  消息
     * @param roomId   聊天室id
     * @param userData 自定义拓展
     */
    public void sendChatMessage(String message, String roomId, String userData, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {

        // Sends Action, AppId, RoomId, AppUid and Content. UserData is added only when it is
        // non-null, so a null userData leaves the key out while an empty one still sends it.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put(ParamKeys.actionKey, ParamKeys.sendRoomChatAction);
        paramsMap.put(ParamKeys.appIdKey, appId);
        paramsMap.put(ParamKeys.roomIdKey, roomId);
        paramsMap.put(ParamKeys.appUidKey, appUid);
        paramsMap.put(ParamKeys.contentKey, message);
        if (userData != null) {
            paramsMap.put(ParamKeys.userData, userData);
        }
        sendChatRequest(lvbHost, paramsMap, callback);
    }

    /**
     * Package-private, unlike the other helpers. Its reply handling matches doLike and yields an
     * AlivcCommonSuccess that carries the reply's RequestId.
     */
    void sendChatRequest(String host, Map<String, String> params, final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int responseCode, String responeMsg) {
                reportFailure(responseCode, responeMsg, callback);
            }

            @Override
            public void onSendSucResponse(String responeMsg) {
                boolean success = false;
                String requestId = "";

                try {
                    JSONObject root = new JSONObject(responeMsg);
                    requestId = root.optString("RequestId");

                    if (root.has(AlivcNetManager.STATUS_CODE)) {
                        int statusCode = root.getInt(AlivcNetManager.STATUS_CODE);
                        success = statusCode == 200;
                    } else {
                        success = true;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(-1, "parse failed " + responeMsg));
                    }
                    return;
                }
                if (callback != null) {
                    if (success) {
                        callback.onSuccess(new AlivcCommonSuccess(requestId));
                    } else {
                        callback.onFailure(new AlivcCommonError(AlivcCommonError.ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(), "Send Chat Message failed: " + responeMsg, AlivcModule.ModuleRoom.getModuleCode(), requestId));
                    }
                }

            }
        });
    }

    /**
     * Stores the user id that sendChatMessage and refreshToken send as AppUid; calling it again
     * replaces both values for later requests.
     */
    public void setUserInfo(String appUid, String instanceId) {
        this.appUid = appUid;
        this.instanceId = instanceId;
    }

    /**
     * Sends DescribeRoomChatHistory with just AppId and RoomId; no paging or user parameters are
     * added.
     */
    public void getHistoryChatMessage(String roomId, IAlivcCallback<ChatHistory, AlivcCommonError> callback) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put(ParamKeys.actionKey, ParamKeys.describeRoomChatHistoryAction);
        paramsMap.put(ParamKeys.appIdKey, appId);
        paramsMap.put(ParamKeys.roomIdKey, roomId);

        queryChatHistory(lvbHost, paramsMap, callback);

    }

    /**
     * Applies for an IM token with Action ApplyToken and the stored AppUid, so setUserInfo must
     * have run first. The parsed AlivcToken arrives through the callback.
     */
    public void refreshToken(String roomId, IAlivcCallback<AlivcToken, AlivcCommonError> callback) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put(ParamKeys.actionKey, ParamKeys.applyTokenAction);
        paramsMap.put(ParamKeys.appIdKey, appId);
        paramsMap.put(ParamKeys.roomIdKey, roomId);
        paramsMap.put(ParamKeys.appUidKey, appUid);

        applyImToken(lvbHost, paramsMap, callback);
    }
}
