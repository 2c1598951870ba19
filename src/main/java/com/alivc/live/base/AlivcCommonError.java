/*
 * Error value carrying a code, a message, an optional module and a request id, plus a catalogue of
 * public static int error codes grouped by area (room 2xxx, IM 6xxx, 4xxx and pusher 5xxx).
 * Callers build an instance with one of the constructors and read it back through the IAlivcError
 * getters. setErrorModule can tag the module afterwards. One shared instance is prebuilt for JSON
 * parse failures.
 */
package com.alivc.live.base;

public class AlivcCommonError implements IAlivcError {

    /**
     * Error code; the no-argument constructor leaves it 0, which equals ALIVC_RETURN_SUCCESS.
     */
    private int mErrorCode;

    private String mErrorMsg;

    /**
     * Request id of the failing call; null unless the four-argument constructor is used.
     */
    private String mRequestId;

    /**
     * Module tag; stays 0 unless set by the three- or four-argument constructor or by
     * setErrorModule.
     */
    private int mErrorModule;

    /**
     * Generic result codes: 0 for success and small negative values for generic failures.
     */
    public static int ALIVC_RETURN_SUCCESS = 0;

    public static int ALIVC_ERROR_RETURN_FAILED = -1;

    public static int ALIVC_ERROR_INVALID_PARAM = -3;

    public static int ALIVC_ERROR_INVALID_STATE = -4;

    public static int ALIVC_ERROR_UNKNOWN = -2;

    /************************* 房间错误码 *************************/

    /**
     * 非法访问直播间
     */
    public static int ALIVC_ERROR_ROOM_NOT_AUTHORIZED_ENTER_ROOM = 2001;

    /**
     * 主播被禁止推流
     */
    public static int ALIVC_ERROR_ROOM_FORBID_PUSH_STREAM = 2002;

    /**
     * json串解析错误
     */
    public static int ALIVC_ERROR_ROOM_JOSN_PARSE_FAIL = 2010;

    /**
     * Prebuilt shared error with code 2010 and an empty message. Static fields initialize in
     * textual order, so this line must stay below ALIVC_ERROR_ROOM_JOSN_PARSE_FAIL; moved above
     * it, the instance would capture 0. Because the instance is shared, calling setErrorModule on
     * it changes it for every user.
     */
    public static AlivcCommonError ALIVC_COMMON_CODE_PARSE_RESULT_FAILED = new AlivcCommonError(ALIVC_ERROR_ROOM_JOSN_PARSE_FAIL, "");


    /************************* IM错误码 *************************/

    /**
     * IM SDK 获取token时发生错误
     */
    public static int ALIVC_ERROR_ROOM_IM_TOKEN_REQUEST_ERROR = 6001;

    /**
     * IM SDK连接失败或连接超时
     */
    public static int ALIVC_ERROR_IM_CONNECT_FAIL = 6002;

    /**
     * IM SDK 连接时的token过期
     */
    public static int ALIVC_ERROR_IM_TOKEN_OUT_OF_DATE = 6003;

    /**
     * IM SDK 发送消息时的token不合法
     */
    public static int ALIVC_ERROR_IM_TOKEN_ILLEGAL = 6004;

    /**
     * IM SDK 订阅消息失败
     */
    public static int ALIVC_ERROR_IM_SUBSCRIBE_TOPIC = 6005;

    /**
     * IM SDK 连接断开后重连失败或重连超时
     */
    public static int ALIVC_ERROR_IM_LOST = 6006;

    /**
     * IM消息长度超过限制
     */
    public static int ALIVC_ERROR_IM_INVALID_CHAT_MESSAGE_LEN = 6007;

    /**
     * Leaves code and module at 0, and message and request id null.
     */
    public AlivcCommonError() {

    }

    public AlivcCommonError(int code, String msg) {
        this.mErrorCode = code;
        this.mErrorMsg = msg;
    }

    /**
     * Same as the two-argument form plus a module tag; request id stays null.
     */
    public AlivcCommonError(int code, String msg, int module) {
        this.mErrorCode = code;
        this.mErrorMsg = msg;
        this.mErrorModule = module;
    }

    public AlivcCommonError(int code, String msg, int module, String requestId) {
        this.mErrorCode = code;
        this.mErrorMsg = msg;
        this.mErrorModule = module;
        this.mRequestId = requestId;
    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getErrorMessage() {
        return mErrorMsg;
    }

    public int getErrorModule() {
        return mErrorModule;
    }

    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Lets a caller tag the module after construction, e.g. on an error made with the two-argument
     * constructor.
     */
    public void setErrorModule(int module) {
        this.mErrorModule = module;
    }

    /**
     * Further codes in the 4xxx range plus 3001, declared after the methods; they are not ordered
     * by value.
     */
    public static int ALIVC_ERROR_NO_INPUTFILE = 4004;

    public static int ALIVC_ERROR_PLAYAUTH_PARSE_FAILED = 4012;

    public static int ALIVC_ERROR_NO_SUPPORT_CODEC = 4019;

    public static int ALIVC_ERROR_INVALID_INPUTFILE = 4003;

    public static int ALIVC_ERROR_AUTH_EXPIRED = 4002;

    public static int ALIVC_ERROR_VIDEO_FORMAT_UNSUPORTED = 4011;

    public static int ALIVC_ERROR_LOADING_TIMEOUT = 4008;

    public static int ALIVC_ERROR_DECODE_FAILED = 4013;

    public static int ALIVC_ERROR_NO_MEMORY = 4023;

    public static int ALIVC_ERROR_NO_VIEW = 4022;

    public static int ALIVC_ERROR_INVALID_ENV_HOST = 3001;

    public static int ALIVC_ERROR_READ_DATA_FAILED = 4005;

    public static int ALIVC_ERROR_REQUEST_DATA_ERROR = 4009;

    public static int ALIVC_ERROR_DATA_ERROR = 4501;

    public static int ALIVC_ERROR_QEQUEST_SAAS_SERVER_ERROR = 4502;

    public static int ALIVC_ERROR_QEQUEST_MTS_SERVER_ERROR = 4503;

    public static int ALIVC_ERROR_REQUEST_ERROR = 4500;

    public static int ALIVC_ERROR_UNKNOWN_ERROR = 4400;

    public static int ALIVC_ERROR_DOWNLOAD_NETWORK_TIMEOUT = 4102;

    public static int ALIVC_ERROR_DONWNLOAD_GET_KEY = 4108;

    public static int ALIVC_ERROR_DONWLOAD_NO_SPACE = 4110;

    public static int ALIVC_ERROR_DOWNLOAD_NO_MATCH = 4115;

    public static int ALIVC_ERROR_DOWNLOAD_NO_NETWORK = 4101;

    public static int ALIVC_ERROR_DOWNLOAD_SERVER_INVALID_PARAM = 4105;

    public static int ALIVC_ERROR_DOWNLOAD_QEQUEST_SAAS_SERVER_ERROR = 4103;

    public static int ALIVC_ERROR_DOWNLOAD_QEQUEST_MTS_SERVER_ERROR = 4104;

    public static int ALIVC_ERROR_DOWNLOAD_INVALID_INPUTFILE = 4106;

    public static int ALIVC_ERROR_DOWNLOAD_MODE_CHANGED = 4113;

    public static int ALIVC_ERROR_DOWNLOAD_INVALID_URL = 4109;

    public static int ALIVC_ERROR_DOWNLOAD_INVALID_SAVE_PATH = 4111;

    public static int ALIVC_ERROR_DOWNLOAD_NO_ENCRYPT_FILE = 4107;

    public static int ALIVC_ERROR_DOWNLOAD_ALREADY_ADDED = 4114;

    public static int ALIVC_ERROR_DOWNLOAD_NO_PERMISSION = 4112;

    public static int ALIVC_ERROR_ILLEGALSTATUS = 4521;

    public static int ALIVC_ERROR_SERVER_INVALID_PARAM = 4504;




    //推流


    public static int ALIVC_ERROR_PUSHER_AUTH_EXPIRED = 5013;
    /**
     * Pusher codes span 5010 to 5013 together with the auth-expired one above.
     */
    public static int ALIVC_ERROR_PUSHER_CONNECT_FAIL = 5010;
    public static int ALIVC_ERROR_PUSHER_SEND_DATA_TIMEOUT = 5011;
    public static int ALIVC_ERROR_PUSHER_RECONNECT_FAIL = 5012;
}
