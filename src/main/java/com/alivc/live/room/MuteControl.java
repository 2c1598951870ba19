package com.alivc.live.room;

/**
 * 对于静音的操作的抽象接口。
 */
public interface MuteControl {
    /**
     * 是否静音
     * @param on  true为打开静音， false为关闭静音。
     */
    void setMute(boolean on);
}
