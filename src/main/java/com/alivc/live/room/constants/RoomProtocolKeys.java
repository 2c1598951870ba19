/*
 * A table of string names for actions, notification types and message field keys, grouped under
 * section headings. The fields are public static but not final, so they are not compile-time
 * constants and cannot serve as case labels in a switch over strings. Some fields share identical
 * text: equal strings compare equal no matter which field they came from. Others differ only in
 * letter case, and String equality treats those as distinct values.
 */
package com.alivc.live.room.constants;

public class RoomProtocolKeys {

    /**
     * 公共
     */

    public static  String PAGE_SIZE = "PageSize";

    public static String ORDER="Order";

    public static String MESSAGE_LIST = "MessageList";

    public static String MESSAGE = "Message";

    public static String TOTAL_PAGE = "TotalPage";

    public static String TOTAL_NUM = "TotalNum";

    /**
     * 连麦
     */

    public static String DESCRIBE_PLAY_INFO = "DescribePlayInfo";

    public static String DESCRIBE_PUSH_INFO = "DescribePushInfo";

    public static String UP_MIC = "UpMic";

    public static String DOWN_MIC = "DownMic";

    public static String FORBID_PUSH_STREAM = "ForbidPushStream";

    public static String ALLOW_PUSH_STREAM = "AllowPushStream";

    /**
     * "Kickout" differs in case from KICK_OUT's "KickOut", and String.equals is case-sensitive, so
     * the two never match each other.
     */
    public static String KICKOUT = "Kickout";

    public static String RELIEVE_KICKOUT = "RelieveKickout";

    public static String OP_APP_UID = "OpAppUid";

    /**
     * Holds the same "ExpireTime" text as EXPIRE_TIME_ALT.
     */
    public static String EXPIRE_TIME = "ExpireTime";

    public static String END_TIME = "EndTime";

    /**
     * 消息
     */
    public static String CREATE_ROOM = "CreateRoom";

    public static String DELETE_ROOM = "DeleteRoom";

    public static String ENTER_ROOM = "EnterRoom";

    public static String QUIT_ROOM = "QuitRoom";

    public static String USER_LOGIN = "UserLogin";

    public static String USER_LOGOUT = "UserLogout";

    public static String ALLOW_SEND_MESSAGE = "AllowSendMessage";

    public static String FORBID_SEND_MESSAGE = "ForbidSendMessage";

    public static String ALLOW_ALL_SEND_MESSAGE = "AllowAllSendMessage";

    public static String ACTION = "Action";


    /**
     * 禁言、踢出
     */
    public static String FORBID_ALL_SEND_MESSAGE = "ForbidAllSendMessage";

    public static String SILENT_ALL = "SilentAll";

    public static String USER_BLACKLIST = "UserBlacklist";

    public static String KICK_OUT = "KickOut";

    public static String DESCRIBE_ROOM_TOKEN_ID = "DescribeRoomTokenId";

    /**
     * 房间信息
     */
    public static String DESCRIBE_ROOM_INFO = "DescribeRoomInfo";

    public static String DESCRIBE_ROOM_MESSAGES = "DescribeRoomMessages";

    /**
     * 公告
     */
    public static String NOTICE = "Notice";

    /**
     * 聊天信息
     */
    public static String CHAT = "Chat";

    /**
     * 礼物
     */

    public static String SEND_GIFT = "SendGift";

    /**
     * 点赞
     */
    public static String LIKE = "Like";

    /**
     * 用户自定义
     */
    public static String CUSTOM = "Custom";

    /**
     * These two use a lowercase, hyphenated form, unlike the other action names here, so they must
     * be matched with exactly this spelling.
     */
    public static String ILVB_FORBID_PUSH_STREAM = "ilvb-forbidPushStream";

    public static String ILVB_RESUME_PUSH_STREAM = "ilvb-resumePushStream";


    /**
     * 房间通知
     */
    public static String ROOM_NOTIFICATION = "RoomNotification";

    public static String ROOM_USER_NOTIFICATION = "RoomUserNotification";

    public static String PRIORITY = "Priority";

    public static String TO_USER_ID = "ToUserId";

    public static String DATA = "Data";

    public static String FORBID_CHAT_LIST = "ForbidChatList";

    public static String PAGE_NUM_ALT = "PageNum";

    /**
     * Holds the same "PageSize" text as PAGE_SIZE, so a value read under either field name
     * compares equal.
     */
    public static String PAGE_SIZE_ALT = "PageSize";

    public static String OD = "od";

    public static String APP_ID = "AppId";

    public static String ROOM_NAME = "RoomName";

    public static String CLIENT_TOKEN = "ClientToken";

    public static String ROOM_ID = "RoomId";

    public static String RTMP_PUSH_URL = "RtmpPushUrl";

    public static String PLAY_URL_INFO = "PlayUrlInfo";

    public static String HLS = "Hls";

    public static String HTTP_FLV = "HttpFlv";

    public static String RTMP = "Rtmp";

    public static String TOKEN_ID = "TokenId";

    public static String TOKEN_EXPIRE_TIME = "TokenExpireTime";

    public static String CLIENT_ID = "ClientId";

    public static String APP_UID = "AppUid";

    public static String USER_DATA = "UserData";

    public static String APP_OPTION_INFO = "AppOptionInfo";

    public static String USER_ROLE = "UserRole";

    /**
     * Same text as EXPIRE_TIME; either field can be used for comparisons.
     */
    public static String EXPIRE_TIME_ALT = "ExpireTime";

    public static String CREATE_TIME = "CreateTime";

    public static String STREAM_STATUS = "StreamStatus";

    public static String SEND_MESSAGE_STATUS = "SendMessageStatus";

    public static String APP_UID_COUNT = "AppUidCount";

    public static String LIKE_COUNT = "LikeCount";

    /**
     * Same "Like" text as LIKE, so an action or key spelled "Like" matches both.
     */
    public static String LIKE_ALT = "Like";

    public static String STATUS = "Status";

    /**
     * Same "PageNum" text as PAGE_NUM_ALT.
     */
    public static String PAGE_NUM = "PageNum";

}
