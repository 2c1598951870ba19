/*
 * Serializable page of live rooms, holding the room list and a flag named more; toString prints
 * only the rooms.
 */
package com.aliyun.alivclive.room.roominfo;

import java.io.Serializable;
import java.util.List;

public class AlivcLiveRoomInfoData implements Serializable {
    public List<AlivcLiveRoomInfo> rooms;
    public boolean more;

    @Override
    public String toString() {
        return "AlivcLiveRoomInfoData{" +
                "rooms=" + rooms +
                '}';
    }
}
