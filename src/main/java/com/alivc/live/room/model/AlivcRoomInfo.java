/*
 * Holds a room session's state: ids, token and its expiry, room and user status, the anchor, the
 * IM group, the push address and a map of play info keyed by AppUid. parse fills all of it from an
 * API response and replaces the map and the push info outright. mergeRoomInfo later refreshes the
 * room from a newer snapshot. It keeps the existing map and push info when the snapshot lacks
 * them, but always overwrites the statuses and the anchor.
 */
package com.alivc.live.room.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlivcRoomInfo {
    /**
     * 请求ID
     */
    public String requestId;

    /**
     * 用户id
     */
    public String clientId;

    /**
     * 房间号ID
     */
    public String roomId;
    public String roomName;

    /**
     * 用户token
     */
    public String tokenId;

    /**
     * 用户token到期时间
     */
    public String tokenExpireTime;

    /**
     * 房间控制状态
     */
    public int roomControlStatus;

    /**
     * 房间状态
     */
    public int roomStatus;

    /**
     * 主持人的AppUid
     */
    public String anchorAppUid;

    /**
     * 序位列表，按AppUid索引
     */
    public Map<String, AlivcPlayInfo> playInfoMaps = new HashMap<>();

    /**
     * 推流地址
     */
    public AlivcPushInfo pushInfo;

    /**
     * 用户状态
     */
    public int userStatus;

    /**
     * IM群组id
     */
    public String groupId;

    public void mergeRoomInfo(AlivcRoomInfo roomInfo) {
        // An empty or null incoming map leaves the current entries in place; a non-empty one
        // replaces all of them.
        Map<String, AlivcPlayInfo> playInfoMaps = roomInfo.playInfoMaps;
        if (playInfoMaps != null && playInfoMaps.size() > 0) {
            this.playInfoMaps.clear();
            // Entries are keyed again by each info's appUid, so infos sharing an appUid collapse
            // into whichever is iterated last.
            for (AlivcPlayInfo info : roomInfo.playInfoMaps.values()) {
                this.playInfoMaps.put(info.appUid, info);
            }
        }

        if (roomInfo.pushInfo != null) {
            this.pushInfo = roomInfo.pushInfo;
        }

        // Copied without any condition, so a snapshot holding defaults (0 or an empty string)
        // overwrites real values; clientId, the token, userStatus and groupId are not touched by a
        // merge.
        this.roomControlStatus = roomInfo.roomControlStatus;
        this.roomStatus = roomInfo.roomStatus;
        this.anchorAppUid = roomInfo.anchorAppUid;
    }

    public void parse(JSONObject object) {
        requestId = object.optString("RequestId");
        clientId = object.optString("ClientId");
        tokenId = object.optString("Token");
        tokenExpireTime = object.optString("TokenExpireTime");
        roomControlStatus = object.optInt("RoomControlStatus");
        roomStatus = object.optInt("RoomStatus");
        anchorAppUid = object.optString("AnchorAppUid");
        userStatus = object.optInt("UserStatus");
        groupId = object.optString("GroupId");


        // A missing PushInfo object leaves pushInfo as it was.
        JSONObject pushInfos = object.optJSONObject("PushInfo");
        JSONObject playInfos = object.optJSONObject("PlayInfos");

        JSONArray playInfosArray = null;
        if (playInfos != null)
            playInfosArray = playInfos.optJSONArray("PlayInfo");

        if (pushInfos != null) {
            String rtmp = pushInfos.optString("Url");
            String expireTime = pushInfos.optString("ExpireTime");
            pushInfo = new AlivcPushInfo();
            pushInfo.expireTime = expireTime;
            pushInfo.rtmp = rtmp;
        }

        if (playInfosArray != null) {
            // A new map sized to the array replaces the old one, so earlier entries are dropped,
            // and infos with the same appUid, including several with an empty uid, keep only the
            // last.
            playInfoMaps = new HashMap<>(playInfosArray.length());
            for (int i = 0; i < playInfosArray.length(); i++) {
                JSONObject playInfoObj = playInfosArray.optJSONObject(i);
                AlivcPlayInfo alivcPlayInfo = new AlivcPlayInfo();
                // AlivcPlayInfo.parse catches its own errors, so a non-object element still gives
                // an empty info, stored under a null key.
                alivcPlayInfo.parse(playInfoObj);
                playInfoMaps.put(alivcPlayInfo.appUid, alivcPlayInfo);
            }
        }
    }
}
