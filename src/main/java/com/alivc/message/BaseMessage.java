/*
 * Plain message holder: sending reads msgType, timeStamp and content, while received messages get
 * only event and content filled.
 */
package com.alivc.message;

import com.alivc.message.constant.AlivcMsgType;

public class BaseMessage {
    public AlivcMsgType msgType;
    public String timeStamp;
    public String event;
    public String content;
}
