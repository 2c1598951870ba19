/*
 * Holds one chat history entry, filled by parse from a JSON object; each absent key leaves its
 * field as an empty string.
 */
package com.alivc.interactive.model;

import org.json.JSONObject;

public class AlivcChatHistoryMsg {
    public String content;
    public String data;
    public String userId;

    public void parse(JSONObject jsonObject) {
        this.content = jsonObject.optString("Content");
        this.data = jsonObject.optString("UserData");
        this.userId = jsonObject.optString("AppUid");
    }
}
