/*
 * Concrete message that the channel creates for each received payload.
 */
package com.alivc.message.impl;

import com.alivc.message.BaseMessage;

public class AlivcMessage extends BaseMessage {
}
