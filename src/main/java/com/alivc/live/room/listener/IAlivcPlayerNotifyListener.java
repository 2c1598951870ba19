/*
 * Callbacks for a player's start, stop and buffering start and end, each carrying the calling
 * object and a uid.
 */
package com.alivc.live.room.listener;

public interface IAlivcPlayerNotifyListener {
    void onPlayerBufferingEnded(Object obj, String uid);

    void onPlayerBufferingStarted(Object obj, String uid);

    void onPlayerStarted(Object obj, String uid);

    void onPlayerStopped(Object obj, String uid);
}
