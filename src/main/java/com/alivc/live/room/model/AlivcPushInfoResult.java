/*
 * Parses a response's request id and wraps its PushInfo object in an AlivcPushInfo.
 */
package com.alivc.live.room.model;

import com.alivc.live.base.AlivcCommonSuccess;

import org.json.JSONObject;

public class AlivcPushInfoResult extends AlivcCommonSuccess {

    public AlivcPushInfo pushInfo;

    @Override
    public void parse(JSONObject object) {
        mRequestId = object.optString("RequestId");
        JSONObject pushInfoJson = object.optJSONObject("PushInfo");

        // A new AlivcPushInfo is created on every call, replacing any previous one.
        pushInfo = new AlivcPushInfo();
        pushInfo.parse(pushInfoJson);
    }

}
