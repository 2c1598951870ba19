/*
 * Maps constants to the event names carried in a message's "Event" field. Delegates compare their
 * getMessageTypes entries with these strings. AlivcMsgType takes its names from MSG_COMMON_CHAT
 * ("chat") and MSG_LIKE ("dig"), which are also the names MessageRouting maps to topics.
 */
package com.alivc.message.constant;

public enum AlivcMsgEventName {

    // common
    MSG_CUSTOM("Custom"),
    MSG_USER_JION_ROOM("JoinRoom"),
    MSG_ALLOW_USER_SEND_MSG("lift_ban_speak"),
    MSG_FORBID_USER_SEND_MSG("chat_ban_speak"),
    MSG_COMMON_CHAT("chat"),
    MSG_LIKE("dig"),

    // im special msg types
    MSG_ROOM_USER_KICKOUT("yun_room_user_kickout"),
    MSG_STREAM_STATE_CHANGE("yun_stream_state_change"),
    MSG_MIC_CHANGE("yun_mic_change"),
    MSG_MIC_LIST_CHANGE("yun_mic_list_change"),
    MSG_ROOM_USER_FORBID_LIVE("yun_room_user_forbid_live"),;


    private String eventName;

    AlivcMsgEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getMsgEventName() {
        return this.eventName;
    }
}
