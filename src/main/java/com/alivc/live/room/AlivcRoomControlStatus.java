/*
 * Two-value allow/forbid enum; each constant carries an int code, 0 or 1, that getControlStatus
 * exposes.
 */
package com.alivc.live.room;

/**
 * 直播间内的控制状态：允许或禁止
 */
public enum AlivcRoomControlStatus {
    RoomControlStatusAllow(0),
    RoomControlStatusForbid(1);

    private int mControlStatus;

    AlivcRoomControlStatus(int controlStatus) {
        this.mControlStatus = controlStatus;
    }

    public int getControlStatus() {
        return mControlStatus;
    }
}
