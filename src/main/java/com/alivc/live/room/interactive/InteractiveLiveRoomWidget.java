/*
 * Joins the interactive widget and live room interfaces into one type, adding no members.
 */
package com.alivc.live.room.interactive;

import com.alivc.interactive.IAlivcInteractiveWidget;
import com.alivc.live.room.IAlivcLiveRoom;

public interface InteractiveLiveRoomWidget extends IAlivcInteractiveWidget, IAlivcLiveRoom {

}
