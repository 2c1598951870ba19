package com.aliyun.alivclive.utils.http;

import java.util.List;

/**
 * Reply shapes of the live-room HTTP calls, filled by Gson.
 */
public class HttpResponse {

    /**
     * Reply of the gift list; code 0 is success.
     */
    public static class RoomInfoResp {
        public int code;
        public String msg;
        public RoomInfo data;
    }

    /**
     * The viewer's coin balance and the gifts on offer.
     */
    public static class RoomInfo {
        /**
         * Kept as strings as sent; callers parse the numbers themselves.
         */
        public String balance;
        public List<Gift> gift;
    }

    /**
     * Field names must match the JSON keys, since Gson maps by name. Renaming a field breaks
     * parsing.
     */
    public static class Gift {
        public String id;
        public String gift_name;
        /**
         * Price in coins.
         */
        public String gift_money;
        /**
         * Path on the gift host, starting with "/".
         */
        public String gift_icon;
    }
}
