/*
 * Class with no fields; AlivcLiveRoomConfig creates one and returns it.
 */
package com.alivc.live.room.config;

public class PlayerConfig {

    public PlayerConfig() {

    }

}
