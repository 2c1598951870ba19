/*
 * Parses a DescribeRoomChatHistory JSON reply and checks the request id, and each message's
 * Content, UserData and AppUid fields, in list order.
 */
package com.alivc.interactive.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The DescribeRoomChatHistory reply.
 */
public class ChatHistoryTest {

    @Test
    public void parsesTheMessagesInOrder() throws Exception {
        ChatHistory history = new ChatHistory();
        history.parse(new JSONObject("{\"RequestId\":\"req-9\",\"MessageList\":{\"Message\":["
                + "{\"Content\":\"你好\",\"UserData\":\"{\\\"level\\\":3}\",\"AppUid\":\"u1\"},"
                + "{\"Content\":\"hi\",\"AppUid\":\"u2\"}]}}"));

        assertEquals("req-9", history.getRequestId());
        assertEquals(2, history.messages.size());
        assertEquals("你好", history.messages.get(0).content);
        // UserData comes through as its raw JSON text, not parsed.
        assertEquals("{\"level\":3}", history.messages.get(0).data);
        assertEquals("u1", history.messages.get(0).userId);
        assertEquals("u2", history.messages.get(1).userId);
        // A message without UserData gets an empty string, not null.
        assertEquals("", history.messages.get(1).data);
    }
}
