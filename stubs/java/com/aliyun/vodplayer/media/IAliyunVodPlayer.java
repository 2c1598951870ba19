// Stands in for the Aliyun VOD player SDK's IAliyunVodPlayer (not served by any registry).
package com.aliyun.vodplayer.media;

/**
 * The player's listener interfaces and states.
 */
public interface IAliyunVodPlayer {

    /**
     * States a player goes through: Idle until prepared, then Prepared, Started, Paused, Stopped,
     * Completion at the end of the video, and Error when preparing failed.
     */
    enum PlayerState {
        Idle,
        Prepared,
        Started,
        Paused,
        Stopped,
        Completion,
        Error
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);
    }

    interface OnErrorListener {
        void onError(int what, int extra, String message);
    }
}
