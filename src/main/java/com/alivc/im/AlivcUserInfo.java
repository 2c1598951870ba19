/*
 * Serializes a user's id and optional JSON description into a JSON string, leaving out the
 * description key when it is null.
 */
package com.alivc.im;

import org.json.JSONObject;

public class AlivcUserInfo {

    public String userId;

    public JSONObject userDesp;

    public static String USERID = "userId";

    public static String USERDESP = "userDesp";

    /**
     * {"userId":"test", "userDesp":{"userDesp":"demoUser1"}}
     */
    public static String getJson(AlivcUserInfo userInfo) {
        try {
            JSONObject json = new JSONObject();
            json.put(USERID, userInfo.userId);
            if (userInfo.userDesp != null) {
                json.put(USERDESP, userInfo.userDesp);
            }

            return json.toString();
        } catch (Exception ex) {
            // Any exception while building the JSON yields null, so callers must check the result.
            return null;
        }
    }
}
