/*
 * Lists the room's lifecycle stages, each paired with a fixed int code from 0 to 9 that getStatus
 * returns.
 */
package com.alivc.live.room;

/**
 * 直播间状态，包括初始化、预览等阶段
 */
public enum AlivcLiveRoomStatus {
    ROOM_IDLE(0),
    ROOM_INITED(1),
    ROOM_PREVIEWING(2),
    ROOM_PREVIEWED(3),
    ROOM_ENTERING(4),
    ROOM_ENTERED(5),
    ROOM_STARTPUSHING(6),
    ROOM_STARTPLAYING(7),
    ROOM_UPMICING(8),
    ROOM_STARTED(9);

    private int mStatus;

    private AlivcLiveRoomStatus(int status) {
        this.mStatus = status;
    }

    /**
     * The codes follow declaration order, so getStatus() and ordinal() give the same number for
     * every constant.
     */
    public int getStatus() {
        return mStatus;
    }
}
