package com.alivc.interactive.model;

import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.room.constants.RoomProtocolKeys;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of DescribeRoomChatHistory: {"RequestId", "MessageList": {"Message": [{Content, UserData,
 * AppUid}]}}, the list wrapped the way the service wraps every list (compare PlayInfos/PlayInfo).
 */
public class ChatHistory extends AlivcCommonSuccess {
    /**
     * In the order the service sent them; empty when the reply holds no list.
     */
    public List<AlivcChatHistoryMsg> messages = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        // optString gives "" when RequestId is missing, so mRequestId is never null after parse.
        this.mRequestId = jsonObject.optString("RequestId");
        // A missing MessageList, or a MessageList without Message, leaves messages empty instead
        // of failing.
        JSONObject messageList = jsonObject.optJSONObject(RoomProtocolKeys.MESSAGE_LIST);
        JSONArray messageArray = messageList != null ? messageList.optJSONArray(RoomProtocolKeys.MESSAGE) : null;
        if (messageArray == null) {
            return;
        }
        // messages is never cleared, so parsing a second reply into the same object appends to the
        // first.
        for (int i = 0; i < messageArray.length(); i++) {
            AlivcChatHistoryMsg message = new AlivcChatHistoryMsg();
            message.parse(messageArray.optJSONObject(i));
            messages.add(message);
        }
    }
}
