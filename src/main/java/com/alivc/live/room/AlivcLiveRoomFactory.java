/*
 * Static factory that hands callers a new AlivcLiveRoom instance, typed as the abstract room base.
 */
package com.alivc.live.room;

import com.alivc.live.room.impl.AlivcLiveRoom;

/**
 * LiveRoom 工厂类
 */
public class AlivcLiveRoomFactory {

    /**
     * 创建一个默认的直播间管理器
     * @return 直播间管理器
     */
    public static AlivcLiveRoomBase createLiveChattingRoom() {
        return new AlivcLiveRoom();
    }


}
