/*
 * Room user-count result extending the common success type; parse sets RequestId itself rather
 * than calling the parent, and a missing TotalCount yields 0.
 */
package com.alivc.interactive.model;

import com.alivc.live.base.AlivcCommonSuccess;

import org.json.JSONObject;

public class AlivcRoomTotalCount extends AlivcCommonSuccess {
    public String appId;
    public String roomId;
    public long totalCount;

    @Override
    public void parse(JSONObject jsonObject) {
        this.mRequestId = jsonObject.optString("RequestId");
        this.appId = jsonObject.optString("AppId");
        this.roomId = jsonObject.optString("RoomId");
        this.totalCount = jsonObject.optLong("TotalCount");
    }
}
