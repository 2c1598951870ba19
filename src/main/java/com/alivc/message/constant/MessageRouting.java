package com.alivc.message.constant;

import com.alivc.im.AlivcIMPriority;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps event names to their topic and priority.
 */
public class MessageRouting {
    /**
     * Keys are the event names sent on the wire, such as "chat" (AlivcMsgEventName); a name with
     * no entry gives a null topic.
     */
    private static final Map<String, String> eventTopics = new HashMap<String, String>();
    /**
     * Filled here, but no getter reads this map.
     */
    private static final Map<String, AlivcIMPriority> eventPriorities = new HashMap<String, AlivcIMPriority>();

    static {
        eventTopics.put("chat", "MsgPub");
        eventTopics.put("SendGift", "MsgPub");

        eventTopics.put("Notice", "general");
        eventTopics.put("dig", "general");

        eventPriorities.put("dig", AlivcIMPriority.MSG_PRIORITY_LOW);
        eventPriorities.put("chat", AlivcIMPriority.MSG_PRIORITY_NORMAL);
        eventPriorities.put("SendGift", AlivcIMPriority.MSG_PRIORITY_HIGH);
        eventPriorities.put("Notice", AlivcIMPriority.MSG_PRIORITY_LOW);
        eventPriorities.put("Custom", AlivcIMPriority.MSG_PRIORITY_NORMAL);
    }

    /**
     * Returns null for unmapped names, for example "Chat" or "Custom", because the lookup is
     * case-sensitive.
     */
    public static String getEventTopic(String eventName) {
        return eventTopics.get(eventName);
    }

}
