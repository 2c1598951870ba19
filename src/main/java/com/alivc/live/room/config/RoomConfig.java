/*
 * Holds the room's like-report interval, which starts at 1 and is replaced unchecked by
 * setLikeInterval.
 */
package com.alivc.live.room.config;

public class RoomConfig {

    private static int defaultLikeInterval = 1;

    private int likeInterval = defaultLikeInterval;

    private PusherConfig pusherConfig = null;

    private PlayerConfig playerConfig = null;

    public RoomConfig() {

    }


    public int getLikeInterval() {
        return likeInterval;
    }

    public void setLikeInterval(int likeInterval) {
        this.likeInterval = likeInterval;
    }
}
