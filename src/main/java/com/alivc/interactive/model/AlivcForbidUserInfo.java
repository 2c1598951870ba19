/*
 * Holds one mute record for a room user, filled field by field from a JSON object by parse.
 */
package com.alivc.interactive.model;

import org.json.JSONObject;

public class AlivcForbidUserInfo {
        public String appid;
        /**
         * 被禁言的uid
         */
        public int forbidAppUid;
        /**
         * 房间号
         */
        public String roomId;
        /**
         * 被禁言的用户uid
         */
        public String appUid;
        /**
         * 禁言类型
         */
        public int type;
        /**
         * 禁言开始时间
         */
        public String startTime;
        /**
         * 禁言结束时间
         */
        public String endTime;

        public void parse(JSONObject jsonObject) {
            appid = jsonObject.optString("Appid");
            // optInt yields 0 when ForbidAppUid is missing or not numeric, while AppUid below is
            // kept as text; a numeric string such as "42" is coerced to 42.
            forbidAppUid = jsonObject.optInt("ForbidAppUid");
            roomId = jsonObject.optString("RoomId");
            appUid = jsonObject.optString("AppUid");
            type = jsonObject.optInt("Type");
            startTime = jsonObject.optString("StartTime");
            endTime = jsonObject.optString("EndTime");
        }
}
