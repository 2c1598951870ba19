/*
 * Camera facing choice, mapped by AlivcLiveRoomConfig onto the pusher's camera enum.
 */
package com.alivc.live.room.config;

public enum AlivcCameraType {
    FRONT,BACK
}
