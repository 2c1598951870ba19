// Stands in for the Aliyun player SDK's MediaPlayer (not served by any registry): the types its
// players are driven with.
package com.alivc.player;

/**
 * Media types, scaling modes and listeners of a player.
 */
public interface MediaPlayer {

    enum MediaType {
        Live
    }

    enum VideoScalingMode {
        VIDEO_SCALING_MODE_SCALE_TO_FIT,
        VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
    }

    interface MediaPlayerErrorListener {
        void onError(int code, String msg);
    }

    interface MediaPlayerPreparedListener {
        void onPrepared();
    }

    interface MediaPlayerStoppedListener {
        void onStopped();
    }

    interface MediaPlayerCompletedListener {
        void onCompleted();
    }

    /**
     * what 3: first frame rendered; 101: buffering started; 102: buffering ended.
     */
    interface MediaPlayerInfoListener {
        void onInfo(int what, int extra);
    }
}
