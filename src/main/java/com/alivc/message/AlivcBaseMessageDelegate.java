/*
 * Receiver for incoming messages; AlivcMessageCenter calls dispatchMessage only when
 * getMessageTypes lists the message's event.
 */
package com.alivc.message;

import java.util.List;

public abstract class AlivcBaseMessageDelegate {

    public abstract void dispatchMessage(BaseMessage message);

    public abstract List<String> getMessageTypes();
}
