package com.alivc.live.room.interactive;

/**
 * the enum of interactive live engine status
 */

public enum AlivcInteractiveLiveRoomStatus {

    //房间还没初始化
    ROOM_IDLE(0),
    //房间已经初始化
    ROOM_INITED(1),
    //房间正在启动
    ROOM_STARTING(2),
    //房间已经开始
    ROOM_STARTED(3),
    //房间正在关闭
    ROOM_STOPPING(4);

    /**
     * Numeric code set from each constant and never read here; it is separate from ordinal().
     */
    private int mStatus;

    AlivcInteractiveLiveRoomStatus(int value) {
        mStatus = value;
    }
}
