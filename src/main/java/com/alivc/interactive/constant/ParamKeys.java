/*
 * Holds the strings used as request parameter keys and as Action values when room requests are
 * built, such as the maps RoomManager passes to AlivcNetManager.
 */
package com.alivc.interactive.constant;

/**
 * The fields are public static but not final, so any code can reassign one and change every
 * request built from it afterwards.
 */
public class ParamKeys {
    //请求相关参数
    public static String actionKey = "Action";
    public static String appIdKey = "AppId";
    public static String appUidKey = "AppUid";
    public static String opAppUidKey = "OpAppUid";
    public static String roomIdKey = "RoomId";
    public static String anchorIdKey = "AnchorId";
    public static String contentKey = "Content";
    public static String instanceIdKey = "InstanceId";
    //公共参数
    public static String dataKey = "Data";
    public static String resultKey = "Result";
    public static String widgetIdKey = "WidgetId";

    //点赞
    public static String likeAction = "Like";
    public static String countKey = "Count";
    public static String describeLikeInfoAction = "DescribeLikeInfo";


    //聊天消息
    public static String sendRoomChatAction = "SendRoomChat";
    public static String describeRoomChatHistoryAction = "DescribeRoomChatHistory";


    //扩展字段
    public static String forbidRoomChatAction = "ForbidRoomChat";
    public static String forbidAppUid = "ForbidAppUid";
    public static String type = "Type";
    public static String endTime = "EndTime";

    public static String expireTime = "ExpireTime";
    public static String allowRoomChatAction = "AllowRoomChat";
    public static String userData = "UserData";

    public static String applyTokenAction = "ApplyToken";

}
