/*
 * Serializable holder with public fields for a room's id, name and host id; toString prints all
 * three quoted, as roomId='r1'.
 */
package com.aliyun.alivclive.room.roominfo;

import java.io.Serializable;

/**
 * One live room in a page of rooms.
 */
public class AlivcLiveRoomInfo implements Serializable {
    public String roomId;
    public String roomName;
    /**
     * 主播的AppUid
     */
    public String anchorAppUid;

    @Override
    public String toString() {
        return "AlivcLiveRoomInfo{" +
                "roomId='" + roomId + '\'' +
                ", roomName='" + roomName + '\'' +
                ", anchorAppUid='" + anchorAppUid + '\'' +
                '}';
    }
}
