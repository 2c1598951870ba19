/*
 * Callbacks for room events: forbidden streams, users going up or down the mic, kick-outs with a
 * message, login and logout with their role, and room destruction, each passing the calling object
 * first.
 */
package com.alivc.live.room.listener;

import com.alivc.live.room.constants.AlivcLiveRole;

public interface IAlivcLiveRoomNotifyListener {
    void onForbidStream(Object obj, String uid);

    void onNotifyDownMic(Object obj, String uid);

    void onNotifyKickoutUser(Object obj, String uid, String message);

    void onNotifyRoomDestroyed(Object obj);

    void onNotifyUpMic(Object obj, String uid);

    void onNotifyUserLogin(Object obj, AlivcLiveRole role, String uid);

    void onNotifyUserLogout(Object obj, AlivcLiveRole role, String uid);

}
