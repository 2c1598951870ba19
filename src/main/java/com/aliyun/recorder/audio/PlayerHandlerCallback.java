package com.aliyun.recorder.audio;

import android.os.Handler;
import android.os.Message;

/**
 * Runs start and release requests for an {@link AudioPlayer} on the looper its handler was made
 * on.
 */
class PlayerHandlerCallback implements Handler.Callback {
    /**
     * Message codes this callback handles. Any other code returns false, so the handler's own
     * handleMessage gets that message.
     */
    static final int MSG_START = 1;
    static final int MSG_RELEASE = 2;

    private final AudioPlayer mPlayer;

    PlayerHandlerCallback(AudioPlayer player) {
        mPlayer = player;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                mPlayer.startPlayer();
                return true;
            case MSG_RELEASE:
                mPlayer.releasePlayer();
                return true;
            default:
                return false;
        }
    }
}
