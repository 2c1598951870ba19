package com.alivc.message.constant;

import com.alivc.im.AlivcIMPriority;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps event names to their topic and priority.
 */
public class MessageRouting {
    /**
     * Keys are event names such as "Chat"; a name with no entry gives a null topic.
     */
    private static final Map<String, String> eventTopics = new HashMap<String, String>();
    /**
     * Filled here, but no getter reads this map.
     */
    private static final Map<String, AlivcIMPriority> eventPriorities = new HashMap<String, AlivcIMPriority>();

    static {
        eventTopics.put("Chat", "MsgPub");
        eventTopics.put("SendGift", "MsgPub");

        eventTopics.put("Notice", "general");
        eventTopics.put("Like", "general");

        eventPriorities.put("Like", AlivcIMPriority.MSG_PRIORITY_LOW);
        eventPriorities.put("Chat", AlivcIMPriority.MSG_PRIORITY_NORMAL);
        eventPriorities.put("SendGift", AlivcIMPriority.MSG_PRIORITY_HIGH);
        eventPriorities.put("Notice", AlivcIMPriority.MSG_PRIORITY_LOW);
        eventPriorities.put("Custom", AlivcIMPriority.MSG_PRIORITY_NORMAL);
    }

    /**
     * Returns null for unmapped names, for example "chat" or "Custom", because the lookup is
     * case-sensitive.
     */
    public static String getEventTopic(String eventName) {
        return eventTopics.get(eventName);
    }

}
