/*
 * Player lifecycle states with integer codes 0–4.
 */
package com.alivc.live.room.constants;

public enum AlivcPlayerState {

    IDLE(0),
    PREPARED(1),
    PLAYING(2),
    STOPPED(3),
    PAUSED(4);

    private int state;

    AlivcPlayerState(int state) {
        this.state = state;
    }


    /**
     * Maps a code back to its state; for example, 2 gives PLAYING. Any unmatched code, such as 7,
     * gives IDLE.
     */
    public static AlivcPlayerState getPlayerState(int state) {
        for (AlivcPlayerState s : AlivcPlayerState.values()) {
            if (s.state == state) {
                return s;
            }
        }
        return IDLE;
    }

}
