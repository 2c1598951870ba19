package com.alivc.im;

/**
 * Priority of an outgoing IM message; the value is the MQTT QoS it is published with. Numeric
 * values do not follow severity: NORMAL is 2 while HIGH is 1, so do not compare by value.
 */
public enum AlivcIMPriority {
    /**
     * low priority
     */
    MSG_PRIORITY_LOW(0),
    /**
     * normal priority
     */
    MSG_PRIORITY_NORMAL(2),
    /**
     * high priority
     */
    MSG_PRIORITY_HIGH(1);

    private int priority;

    /**
     * The number is the QoS that the message is sent with.
     */
    AlivcIMPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Pass this value to MQTT as QoS. To rank priorities, compare the constants, not this number.
     */
    public int getPriority() {
        return priority;
    }
}
