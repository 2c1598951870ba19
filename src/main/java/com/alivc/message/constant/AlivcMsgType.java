/*
 * Kinds of outgoing message, each with a number, a publish priority and an event name.
 * AlivcMessageChannel.sendMessage writes getMsgName into the JSON "Event" field and also uses it
 * to look up the topic. It passes getMsgPriority to the publish call, so MSG_LIKE goes out with
 * priority value 0 and MSG_CHAT with 2.
 */
package com.alivc.message.constant;

import com.alivc.im.AlivcIMPriority;

/**
 * IM Message Type Enum.
 */
public enum AlivcMsgType {
    /**
     * common chat Message Type
     */
    MSG_CHAT(2, AlivcIMPriority.MSG_PRIORITY_NORMAL, AlivcMsgEventName.MSG_COMMON_CHAT.getMsgEventName()),

    /**
     * Like type
     */
    MSG_LIKE(3, AlivcIMPriority.MSG_PRIORITY_LOW, AlivcMsgEventName.MSG_LIKE.getMsgEventName());
    private int msgType;
    private AlivcIMPriority msgPriority;
    private String msgName;

    AlivcMsgType(int msgType, AlivcIMPriority priority, String name) {
        this.msgType = msgType;
        msgPriority = priority;
        msgName = name;
    }

    public String getMsgName() {
        return msgName;
    }

    public AlivcIMPriority getMsgPriority() {
        return msgPriority;
    }

    /**
     * Enum constants are shared, so a change here affects every later send of that type.
     */
    void setMsgPriority(AlivcIMPriority priority) {
        msgPriority = priority;
    }
}
