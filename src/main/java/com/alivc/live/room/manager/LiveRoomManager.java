/*
 * Sends live-room actions (enter, leave, up/down mic, kick out, cancel kick out, query play and
 * push info) as HTTP GET requests through an AlivcNetManager built from STS credentials, all aimed
 * at one host shared by every instance. Each public method builds a parameter map with an action
 * name, the app id, the room id and usually the current user id, then passes it to a private
 * request method that registers a response handler. Handlers parse the JSON body, treat a present
 * status field other than 200 as failure, and report through the IAlivcCallback; transport
 * failures go through handleFailure instead. setUserInfo should run before calls that send the
 * user id, refreshSts swaps credentials in place, and release frees the network manager.
 */
package com.alivc.live.room.manager;

import static com.alivc.live.base.AlivcCommonError.ALIVC_COMMON_CODE_PARSE_RESULT_FAILED;

import com.alivc.auth.AlivcSts;
import com.alivc.auth.AlivcTokenListener;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.AlivcLiveEnvironment;
import com.alivc.live.base.AlivcModule;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.room.constants.AlivcLiveRole;
import com.alivc.live.room.constants.RoomProtocolKeys;
import com.alivc.live.room.model.AlivcPlayInfoList;
import com.alivc.live.room.model.AlivcPushInfoResult;
import com.alivc.live.room.model.AlivcRoomInfo;
import com.alivc.net.AlivcNetManager;
import com.alivc.net.AlivcPublicParams;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveRoomManager {
    private static String logTag = "LiveVideoBroadcastingRoomManager";
    /**
     * Base URL for every request. It is static, so a change made through setEnvironment affects
     * all instances, including ones already built.
     */
    private static String lvbHost = "https://live.aliyuncs.com";

    /**
     * Timeout of 60 seconds expressed in milliseconds (60 * 1000 = 60000), visible to subclasses
     * and the package.
     */
    protected static int defaultTimeout = 60 * 1000;

    /**
     * Holds the credentials and performs the HTTP GETs; created once in the constructor, after
     * which refreshSts only updates its credentials.
     */
    private AlivcNetManager netManager = null;
    /**
     * Sent as the app id parameter of every action.
     */
    private String appId;
    /**
     * Set only by setUserInfo. It is sent as the caller's uid in enter, leave, mic and push-info
     * requests and as the operator uid in kick-out calls. Until it is set it is null, and
     * String.valueOf turns it into the text "null".
     */
    private String userId;
    /**
     * Optional user data; enterRoom sends it only when it is non-null and non-empty.
     */
    private String userName;

    /**
     * Builds the network manager from the four STS values read at construction time; later
     * credential changes must go through refreshSts. sts must be non-null because its getters are
     * called directly.
     */
    public LiveRoomManager(String appId, AlivcSts sts, AlivcTokenListener alivcTokenListener) {
        this.appId = appId;
        netManager = new AlivcNetManager(sts.getStsAccessKey(), sts.getStsSecretKey()
                , sts.getStsSecurityToken(), sts.getStsExpireTime());
    }

    /**
     * Shared failure path for transport errors. The message is tried as JSON only to pull out
     * RequestId, so the error can be matched to a server request.
     */
    private void handleFailure(int code, String str, IAlivcCallback callback) {
        String requestId = "";
        // A non-JSON message throws and is ignored, leaving requestId empty; optString also yields
        // an empty string when the key is absent.
        try {
            JSONObject jsonObject = new JSONObject(str);
            requestId = jsonObject.optString("RequestId");
        } catch (Exception e) {

        }

        // A null callback makes the failure silent; otherwise the error carries the raw code and
        // message plus the room module code.
        if (callback != null) {
            callback.onFailure(new AlivcCommonError(code, str,
                    AlivcModule.ModuleRoom.getModuleCode(), requestId));
        }
    }

    public static void setEnvironment(AlivcLiveEnvironment environment) {
        // Null environments and null or empty hosts are ignored, so the current host is kept; any
        // other host redirects every later request from every instance.
        if (environment == null || environment.getLvbHost() == null || "".equals(environment.getLvbHost())) {
            return;
        }

        lvbHost = environment.getLvbHost();
    }

    /**
     * Cancel-kick-out request. The body is not parsed into a model, so success reports only the
     * RequestId.
     */
    private void requestCancelKickout(String host, Map<String, String> params, final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int code, String failMsg) {
                handleFailure(code, failMsg, callback);
            }

            @Override
            public void onSendSucResponse(String response) {
                boolean success;
                String requestId;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    requestId = jsonObject.optString("RequestId");
                    // The status field decides the outcome: present and not 200 means failure,
                    // absent counts as success. For example, a body whose status field is 403 goes
                    // to the failure branch, while a body with only RequestId succeeds. A
                    // non-numeric status makes getInt throw, which lands in the parse-error
                    // branch.
                    if (jsonObject.has(AlivcNetManager.STATUS_CODE) && jsonObject.getInt(AlivcNetManager.STATUS_CODE) != HttpURLConnection.HTTP_OK) {
                        success = false;
                    } else {
                        success = true;
                    }
                } catch (Exception e) {
                    // The body is not valid JSON or its status is unreadable. A parse error
                    // without module code or request id is reported, and the return stops a second
                    // callback from firing.
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode()
                                , "parse enterRoom response failed: " + response));
                    }
                    return;
                }

                // Exactly one callback call happens per parsed response, and both branches carry
                // the RequestId so the server side can be traced.
                if (callback != null) {
                    if (success) {
                        callback.onSuccess(new AlivcCommonSuccess(requestId));
                    } else {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(),
                                "Cancel Kickout failed: " + response, AlivcModule.ModuleRoom.getModuleCode(), requestId));
                    }
                }
            }
        });
    }

    /**
     * Kick-out request, with the same flow as the cancel path; the success result also holds only
     * the RequestId.
     */
    private void requestKickout(String host, Map<String, String> params, final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int code, String failMsg) {
                handleFailure(code, failMsg, callback);
            }

            @Override
            public void onSendSucResponse(String response) {
                boolean success;
                String requestId;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    requestId = jsonObject.optString("RequestId");
                    // Same status rule as the other handlers: any status value other than 200
                    // fails the call.
                    if (jsonObject.has(AlivcNetManager.STATUS_CODE) && jsonObject.getInt(AlivcNetManager.STATUS_CODE) != HttpURLConnection.HTTP_OK) {
                        success = false;
                    } else {
                        success = true;
                    }
                } catch (Exception e) {
                    // Malformed body: one parse-failure call, then return.
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode()
                                , "parse enterRoom response failed: " + response));
                    }
                    return;
                }

                if (callback != null) {
                    if (success) {
                        callback.onSuccess(new AlivcCommonSuccess(requestId));
                    } else {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(),
                                "Kickout failed: " + response, AlivcModule.ModuleRoom.getModuleCode(), requestId));
                    }
                }
            }
        });
    }

    /**
     * Up-mic request. Unlike the kick-out handlers, a successful body is parsed into
     * AlivcCommonSuccess before it is passed on.
     */
    private void requestUpMic(String host, Map<String, String> params, final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int code, String failMsg) {
                handleFailure(code, failMsg, callback);
            }

            @Override
            public void onSendSucResponse(String response) {
                AlivcCommonSuccess roomInfo = new AlivcCommonSuccess();
                boolean success;
                String requestId;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    requestId = jsonObject.optString("RequestId");
                    if (jsonObject.has(AlivcNetManager.STATUS_CODE) && jsonObject.getInt(AlivcNetManager.STATUS_CODE) != HttpURLConnection.HTTP_OK) {
                        success = false;
                    } else {
                        // Parsing runs only on the success branch. An exception thrown by parse is
                        // caught below and reported as a parse failure instead of a success.
                        roomInfo.parse(jsonObject);
                        success = true;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode()
                                , "parse upMic response failed: " + response));
                    }
                    return;
                }

                if (callback != null) {
                    if (success) {
                        callback.onSuccess(roomInfo);
                    } else {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(),
                                "UpMic failed: " + response, AlivcModule.ModuleRoom.getModuleCode(), requestId));
                    }
                }
            }
        });
    }

    /**
     * Down-mic request, with the same flow as up-mic and its own error texts.
     */
    private void requestDownMic(String host, Map<String, String> params, final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int code, String failMsg) {
                handleFailure(code, failMsg, callback);
            }

            @Override
            public void onSendSucResponse(String response) {
                AlivcCommonSuccess roomInfo = new AlivcCommonSuccess();
                boolean success;
                String requestId;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    requestId = jsonObject.optString("RequestId");
                    if (jsonObject.has(AlivcNetManager.STATUS_CODE) && jsonObject.getInt(AlivcNetManager.STATUS_CODE) != HttpURLConnection.HTTP_OK) {
                        success = false;
                    } else {
                        roomInfo.parse(jsonObject);
                        success = true;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode()
                                , "parse downMic response failed: " + response));
                    }
                    return;
                }

                if (callback != null) {
                    if (success) {
                        callback.onSuccess(roomInfo);
                    } else {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(),
                                "DownMic failed: " + response, AlivcModule.ModuleRoom.getModuleCode(), requestId));
                    }
                }
            }
        });
    }

    /**
     * Enter-room request; the body is parsed into AlivcRoomInfo, which the caller receives on
     * success.
     */
    private void requestEnterRoom(String host, Map<String, String> params, final IAlivcCallback<AlivcRoomInfo, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int code, String failMsg) {
                handleFailure(code, failMsg, callback);
            }

            @Override
            public void onSendSucResponse(String response) {
                AlivcRoomInfo roomInfo = new AlivcRoomInfo();
                boolean success;
                String requestId;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    requestId = jsonObject.optString("RequestId");
                    if (jsonObject.has(AlivcNetManager.STATUS_CODE) && jsonObject.getInt(AlivcNetManager.STATUS_CODE) != HttpURLConnection.HTTP_OK) {
                        success = false;
                    } else {
                        // onSuccess is reached only after parse returns without throwing; a parse
                        // exception is routed to the parse-failure callback instead.
                        roomInfo.parse(jsonObject);
                        success = true;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode()
                                , "parse enterRoom response failed: " + response));
                    }
                    return;
                }

                if (callback != null) {
                    if (success) {
                        callback.onSuccess(roomInfo);
                    } else {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(),
                                "Enter room failed: " + response, AlivcModule.ModuleRoom.getModuleCode(), requestId));
                    }
                }
            }
        });
    }

    /**
     * Leave-room request; the body is parsed into AlivcCommonSuccess as for the mic calls.
     */
    private void requestLeaveRoom(String host, Map<String, String> params, final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int code, String failMsg) {
                handleFailure(code, failMsg, callback);
            }

            @Override
            public void onSendSucResponse(String response) {
                AlivcCommonSuccess roomInfo = new AlivcCommonSuccess();
                boolean success;
                String requestId;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    requestId = jsonObject.optString("RequestId");
                    if (jsonObject.has(AlivcNetManager.STATUS_CODE) && jsonObject.getInt(AlivcNetManager.STATUS_CODE) != HttpURLConnection.HTTP_OK) {
                        success = false;
                    } else {
                        roomInfo.parse(jsonObject);
                        success = true;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode()
                                , "parse leaveRoom response failed: " + response));
                    }
                    return;
                }

                if (callback != null) {
                    if (success) {
                        callback.onSuccess(roomInfo);
                    } else {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(),
                                "Quit Room failed: " + response, AlivcModule.ModuleRoom.getModuleCode(), requestId));
                    }
                }
            }
        });
    }

    /**
     * Play-info query. For the failure case the request id comes from the parsed model, not from a
     * local read of RequestId.
     */
    private void requestPlayInfo(String host, Map<String, String> params, final IAlivcCallback<AlivcPlayInfoList, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int code, String failMsg) {
                handleFailure(code, failMsg, callback);
            }

            @Override
            public void onSendSucResponse(String response) {
                boolean success;
                AlivcPlayInfoList roomInfo = new AlivcPlayInfoList();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // When the model is an AlivcCommonSuccess it is parsed before the status
                    // check, so the failure branch can use roomInfo.getRequestId(). On the success
                    // branch parse then runs a second time on the same object.
                    if (roomInfo instanceof AlivcCommonSuccess) {
                        roomInfo.parse(jsonObject);
                    }

                    if (jsonObject.has(AlivcNetManager.STATUS_CODE) && jsonObject.getInt(AlivcNetManager.STATUS_CODE) != HttpURLConnection.HTTP_OK) {
                        success = false;
                    } else {
                        roomInfo.parse(jsonObject);
                        success = true;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode()
                                , "parse queryPlayInfo response failed: " + response));
                    }
                    return;
                }

                if (callback != null) {
                    if (success) {
                        callback.onSuccess(roomInfo);
                    } else {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(),
                                "Query PlayInfo failed: " + response, AlivcModule.ModuleRoom.getModuleCode(), roomInfo.getRequestId()));
                    }
                }
            }
        });
    }


    /**
     * Push-info query, built like the play-info query but producing AlivcPushInfoResult.
     */
    private void requestPushInfo(String host, Map<String, String> params, final IAlivcCallback<AlivcPushInfoResult, AlivcCommonError> callback) {
        netManager.httpRequestGet(host, params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int code, String failMsg) {
                handleFailure(code, failMsg, callback);
            }

            @Override
            public void onSendSucResponse(String response) {
                boolean success;
                AlivcPushInfoResult roomInfo = new AlivcPushInfoResult();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // Parsed before the status check for the same reason as in the play-info
                    // handler: the failure branch reads the request id from this model.
                    if (roomInfo instanceof AlivcCommonSuccess) {
                        roomInfo.parse(jsonObject);
                    }

                    if (jsonObject.has(AlivcNetManager.STATUS_CODE) && jsonObject.getInt(AlivcNetManager.STATUS_CODE) != HttpURLConnection.HTTP_OK) {
                        success = false;
                    } else {
                        roomInfo.parse(jsonObject);
                        success = true;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode()
                                , "parse querPushInfo response failed: " + response));
                    }
                    return;
                }

                if (callback != null) {
                    if (success) {
                        callback.onSuccess(roomInfo);
                    } else {
                        callback.onFailure(new AlivcCommonError(ALIVC_COMMON_CODE_PARSE_RESULT_FAILED.getErrorCode(),
                                "Query PushInfo failed: " + response, AlivcModule.ModuleRoom.getModuleCode(), roomInfo.getRequestId()));
                    }
                }
            }
        });
    }

    /**
     * Calls release on the network manager if one exists; the reference itself is kept.
     */
    public void release() {
        if (netManager != null) {
            netManager.release();
        }
    }

    /**
     * Passes the four new STS values to the existing network manager. sts must be non-null.
     */
    public void refreshSts(AlivcSts sts) {
        netManager.refreshSts(sts.getStsAccessKey(), sts.getStsSecretKey()
                , sts.getStsSecurityToken(), sts.getStsExpireTime());
    }

    /**
     * Leaving uses the quit-room action and sends the current user id as uid.
     */
    public void leaveRoom(String roomId, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RoomProtocolKeys.ACTION, RoomProtocolKeys.QUIT_ROOM);
        params.put(RoomProtocolKeys.APP_ID, appId);
        params.put(RoomProtocolKeys.ROOM_ID, roomId);
        params.put(RoomProtocolKeys.APP_UID, String.valueOf(userId));
        requestLeaveRoom(lvbHost, params, callback);
    }

    /**
     * role must be non-null; its getLivingRole value is sent as the user role. User data is added
     * only for a non-empty name, so an empty name sends no key at all rather than an empty value.
     */
    public void enterRoom(String roomId, AlivcLiveRole role, IAlivcCallback<AlivcRoomInfo, AlivcCommonError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RoomProtocolKeys.ACTION, RoomProtocolKeys.ENTER_ROOM);
        params.put(RoomProtocolKeys.APP_ID, appId);
        params.put(RoomProtocolKeys.ROOM_ID, roomId);
        params.put(RoomProtocolKeys.APP_UID, String.valueOf(userId));
        if (userName != null && !"".equals(userName)) {
            params.put(RoomProtocolKeys.USER_DATA, userName);
        }
        params.put(RoomProtocolKeys.USER_ROLE, String.valueOf(role.getLivingRole()));
        requestEnterRoom(lvbHost, params, callback);
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(String alivcUserId, String alivcUserName) {
        userId = alivcUserId;
        userName = alivcUserName;
    }

    /**
     * The target user is appUid, and the current user id goes in as the operator uid, so
     * setUserInfo should run first.
     */
    public void cancelKickout(String appUid, String roomId, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RoomProtocolKeys.ACTION, RoomProtocolKeys.RELIEVE_KICKOUT);
        params.put(RoomProtocolKeys.APP_ID, appId);
        params.put(RoomProtocolKeys.APP_UID, appUid);
        params.put(RoomProtocolKeys.ROOM_ID, roomId);
        params.put(RoomProtocolKeys.OP_APP_UID, String.valueOf(userId));
        requestCancelKickout(lvbHost, params, callback);
    }

    /**
     * Kicks out appUid with the current user as operator; userData is put into the map as given,
     * even when it is null.
     */
    public void kickOut(String appUid, String roomId, String userData, long effectiveTime, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RoomProtocolKeys.ACTION, RoomProtocolKeys.KICKOUT);
        params.put(RoomProtocolKeys.APP_ID, appId);
        params.put(RoomProtocolKeys.APP_UID, appUid);
        params.put(RoomProtocolKeys.ROOM_ID, roomId);
        params.put(RoomProtocolKeys.OP_APP_UID, String.valueOf(userId));
        params.put(RoomProtocolKeys.USER_DATA, userData);

        // effectiveTime is in seconds from now. Negative values are clamped to 0, then the value
        // is converted to an end time in milliseconds. For example, effectiveTime 30 at current
        // time T gives endTime T + 30000, and effectiveTime -5 gives endTime T.
        effectiveTime = effectiveTime >= 0 ? effectiveTime : 0;
        long currentTime = System.currentTimeMillis();
        long endTime = currentTime + effectiveTime * 1000;
        // The end time goes out as a UTC string built by AlivcPublicParams, not as a raw
        // millisecond count.
        params.put(RoomProtocolKeys.END_TIME, AlivcPublicParams.generateUTCString(endTime));
        requestKickout(lvbHost, params, callback);
    }

    /**
     * 请求上麦
     *
     * @param roomId   房间ID
     * @param callback {@link AlivcCommonSuccess}
     */
    public void upMic(String roomId, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RoomProtocolKeys.ACTION, RoomProtocolKeys.UP_MIC);
        params.put(RoomProtocolKeys.APP_ID, appId);
        params.put(RoomProtocolKeys.ROOM_ID, roomId);
        params.put(RoomProtocolKeys.APP_UID, String.valueOf(userId));
        requestUpMic(lvbHost, params, callback);
    }

    /**
     * 请求下麦
     *
     * @param roomId   房间ID
     * @param callback {@link AlivcCommonSuccess}
     */
    public void downMic(String roomId, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RoomProtocolKeys.ACTION, RoomProtocolKeys.DOWN_MIC);
        params.put(RoomProtocolKeys.APP_ID, appId);
        params.put(RoomProtocolKeys.ROOM_ID, roomId);
        params.put(RoomProtocolKeys.APP_UID, String.valueOf(userId));
        requestDownMic(lvbHost, params, callback);
    }

    /**
     * Play info is requested for the whole room, so no user id is sent.
     */
    public void queryPlayInfo(String roomId, IAlivcCallback<AlivcPlayInfoList, AlivcCommonError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RoomProtocolKeys.ACTION, RoomProtocolKeys.DESCRIBE_PLAY_INFO);
        params.put(RoomProtocolKeys.APP_ID, appId);
        params.put(RoomProtocolKeys.ROOM_ID, roomId);
        requestPlayInfo(lvbHost, params, callback);
    }

    public void queryPushInfo(String roomId, IAlivcCallback<AlivcPushInfoResult, AlivcCommonError> callback) {
        Map<String, String> params = new HashMap<>();
        params.put(RoomProtocolKeys.ACTION, RoomProtocolKeys.DESCRIBE_PUSH_INFO);
        params.put(RoomProtocolKeys.APP_ID, appId);
        params.put(RoomProtocolKeys.ROOM_ID, roomId);
        // Unlike the other calls, userId is put directly rather than through String.valueOf, so an
        // unset user id is stored as a null map value instead of the text "null".
        params.put(RoomProtocolKeys.APP_UID, userId);
        requestPushInfo(lvbHost, params, callback);
    }
}
