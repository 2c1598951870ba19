package com.aliyun.alivclive.room.userlist;

import java.io.Serializable;

/**
 * The user as the live room knows them: id, nickname, avatar and, for a host, the room they run.
 */
public class AlivcLiveUserInfo implements Serializable {

    /**
     * Kept fixed so that instances passed in intents stay readable across builds.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String nickName;
    private String avatar;
    /**
     * The room that LiveRoomPushActivity enters as host.
     */
    private String roomId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
