/*
 * Playback URL format choice; AlivcLiveRoomConfig defaults to HTTP_FLV.
 */
package com.alivc.live.room.config;

public enum  AlivcPlayUrlType {
    HTTP_FLV,
    HLS
}
