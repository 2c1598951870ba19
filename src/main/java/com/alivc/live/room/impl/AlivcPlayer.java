/*
 * Wraps a media player for one remote live stream and turns its events into callbacks and listener
 * calls. The expected order is init, setPlayUrl and optionally setRemoteView, then startPlay.
 * startPlay and stopPlay leave one-shot callbacks in a map, which the first-frame and stopped
 * events later take out. The error listener retries a loading timeout by stopping and preparing
 * again, and mStopedNoCallback hides the stop that this causes. The prepared listener then plays,
 * and mReconnecting decides whether first-frame and failure events go to the reconnect listener or
 * to the notify listener.
 */
package com.alivc.live.room.impl;

import android.content.Context;
import android.view.SurfaceHolder;

import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.base.IAlivcErrorListener;
import com.alivc.live.room.AlivcLivePlayerBase;
import com.alivc.live.room.LivePlayer;
import com.alivc.live.room.config.PlayerConfig;
import com.alivc.live.room.constants.AlivcPlayerState;
import com.alivc.live.room.listener.IAlivcPlayerNotifyListener;
import com.alivc.live.room.listener.IAlivcReconnectListener;
import com.alivc.live.room.model.AlivcLiveScalingMode;
import com.alivc.live.room.view.AlivcSurfaceView;
import com.alivc.log.AlivcLog;
import com.alivc.log.AlivcLogLevel;
import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.AliyunErrorCode;
import com.alivc.player.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class AlivcPlayer extends AlivcLivePlayerBase {
    /**
     * Null until init creates it. Most public methods skip their work while it is null, but
     * startPlay, stopPlay and reconnect throw instead.
     */
    private AliVcMediaPlayer mMediaPlayer = null;
    private static String TAG = "AlivcPlayer";
    private String mUrl = null;
    /**
     * Kept from setPlayUrl and only handed back by getPlayUrlExpireTime; nothing here checks it.
     */
    private String mExpireTime = null;
    private IAlivcPlayerNotifyListener mNotifyListener = null;
    private IAlivcReconnectListener mPlayerNetworkListener = null;
    private IAlivcErrorListener mErrorListener = null;
    private AlivcSurfaceView mPreview;
    /**
     * The uid given to setRemoteView, passed to every notify-listener call so the listener can
     * tell which stream spoke.
     */
    private String mMicId = null;
    /**
     * Value that retryTimes is refilled to on every first rendered frame.
     */
    private static final int PLAY_RETRY_TIMES = 2;
    /**
     * Timeout retries left. It starts at zero, so a timeout before any first frame fails at once;
     * after a first frame, up to two timeouts are retried before the next frame refills it.
     */
    private int retryTimes = 0;
    /**
     * Set just before an internal stop so onPlayerStoped drops the stopped event. It is cleared on
     * first frame, on a final failure and by stopPlay.
     */
    private boolean mStopedNoCallback = false;
    /**
     * Set by reconnect and cleared by startPlay or by the next first frame; while true, outcomes
     * go to the reconnect listener instead of the notify listener.
     */
    private boolean mReconnecting = false;


    /**
     * Holds at most one pending callback per event. A second startPlay before the first frame
     * replaces the earlier callback, which is then never called.
     */
    private Map<PlayEventName, IAlivcCallback<LivePlayer,AlivcCommonError>> mEventListenerMap = new HashMap<>();


    public enum PlayEventName {
        LIVE_PLAY_START_PLAY,
        LIVE_PLAY_STOP_PLAY
    }

    @Override
    protected void finalize() {
        mMediaPlayer = null;
    }

    @Override
    public String getPlayUrlExpireTime() {
        return mExpireTime;
    }

    @Override
    public AlivcPlayerState getPlayerState() {
        // Before init there is no player, so the state is reported as IDLE.
        return mMediaPlayer != null ?
                AlivcPlayerState.getPlayerState(mMediaPlayer.getPlayerState())
                    : AlivcPlayerState.IDLE;
    }

    @Override
    public void init(Context context, PlayerConfig config) {
        AlivcLog.d(TAG, "Init Contxt" + context + ", config" + config);
        if (context == null) {
            throw new IllegalArgumentException("illegal context !");
        }
        if (config == null) {
            throw new IllegalArgumentException("illegal config !");
        }

        // Only the first init builds and configures the player; later calls just run the argument
        // checks.
        if (mMediaPlayer == null) {
            mMediaPlayer = new AliVcMediaPlayer(context);

            /** 设置播放器的各类listener */
            mMediaPlayer.setErrorListener(mPlayerErrorListener);
            mMediaPlayer.setPreparedListener(mPlayerPreparedListener);
            mMediaPlayer.setStoppedListener(mPlayerStoppedListener);
            mMediaPlayer.setInfoListener(mPlayerInfoListener);
            mMediaPlayer.setCompletedListener(mPlayerCompletedListener);

            /** 设置播放器超时时间 */
            mMediaPlayer.setTimeout(15000);

            /** 设置当前视频类型为直播流 */
            mMediaPlayer.setMediaType(MediaPlayer.MediaType.Live);

            /** 设置播放视图 */
            if (mPreview != null && mPreview.getSurfacePrepared(mCallback)) {
                mMediaPlayer.setVideoSurface(mPreview.getHolder().getSurface());
            }

            /** 设置视频的显示填充方式 */
            mMediaPlayer.setVideoScalingMode(
                MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        }
    }

    private MediaPlayer.MediaPlayerErrorListener mPlayerErrorListener = new MediaPlayer.MediaPlayerErrorListener() {
        @Override
        public void onError(int code, String msg) {
            AlivcLog.e(TAG,"onError: code="+code+" message="+msg);


            // Retry path. The stop is marked internal so no stopped event reaches the caller, then
            // the same URL is prepared again and onPrepared plays it.
            if (code == AliyunErrorCode.ALIVC_ERROR_LOADING_TIMEOUT.getCode() && retryTimes > 0) {
                mStopedNoCallback = true;
                mMediaPlayer.stop();
                mMediaPlayer.prepare(mUrl, 0, 0, null, 0, null);
                retryTimes--;
            } else if (code == AliyunErrorCode.ALIVC_ERROR_LOADING_TIMEOUT.getCode()
                        || code == AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode()) {
                mStopedNoCallback = false;
                // A start still waiting for its first frame fails here.
                IAlivcCallback<LivePlayer, AlivcCommonError> startCallback = mEventListenerMap.remove(PlayEventName.LIVE_PLAY_START_PLAY);
                if (startCallback != null) {
                    startCallback.onFailure(new AlivcCommonError(code, msg));
                }
                if (mReconnecting) {
                    if (mPlayerNetworkListener != null) {
                        mPlayerNetworkListener.onReconnectFail();
                    }
                } else if (mNotifyListener!= null){
                    mNotifyListener.onPlayerStopped(AlivcPlayer.this, mMicId);
                }
            } else if (code == AliyunErrorCode.ALIVC_ERR_ILLEGALSTATUS.getCode()) {
                // illegal status errors are not reported
            } else if (mErrorListener != null) {
                mErrorListener.onSDKError(AlivcPlayer.this, new AlivcCommonError(code, msg));
            }
        }
    };

    private MediaPlayer.MediaPlayerPreparedListener mPlayerPreparedListener = new MediaPlayer.MediaPlayerPreparedListener() {
        @Override
        public void onPrepared() {
            // Every prepare ends in playback, whether it came from startPlay, a timeout retry or
            // reconnect.
            mMediaPlayer.play();
        }
    };

    private MediaPlayer.MediaPlayerStoppedListener mPlayerStoppedListener = new MediaPlayer.MediaPlayerStoppedListener() {
        @Override
        public void onStopped() {
            onPlayerStoped();
        }
    };

    private MediaPlayer.MediaPlayerCompletedListener mPlayerCompletedListener = new MediaPlayer.MediaPlayerCompletedListener() {
        @Override
        public void onCompleted() {
            // Completion is handled the same as an explicit stop.
            onPlayerStoped();
        }
    };

    private MediaPlayer.MediaPlayerInfoListener mPlayerInfoListener = new MediaPlayer.MediaPlayerInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            // 3: first frame rendered, 101: buffering start, 102: buffering end
            if (what == 3) {
                AlivcLog.d(TAG,"First Frame Render");
                mStopedNoCallback = false;
                // Refills the retry budget, so each successful start gets its own retries.
                retryTimes = PLAY_RETRY_TIMES;

                // The start callback runs once and is then removed. A reconnect's first frame also
                // completes any start callback still waiting.
                if (mEventListenerMap.get(PlayEventName.LIVE_PLAY_START_PLAY) != null) {
                    mEventListenerMap.get(PlayEventName.LIVE_PLAY_START_PLAY).onSuccess(AlivcPlayer.this);
                }
                mEventListenerMap.remove(PlayEventName.LIVE_PLAY_START_PLAY);
                // A first frame after reconnect counts as reconnect success and does not raise
                // onPlayerStarted.
                if (mReconnecting) {
                    mReconnecting = false;
                    if (mPlayerNetworkListener != null) {
                        mPlayerNetworkListener.onReconnectSucceed();
                    }
                } else if (mNotifyListener != null) {
                    mNotifyListener.onPlayerStarted(AlivcPlayer.this, mMicId);
                }
            } else if(what == 101) {
                AlivcLog.d(TAG,"buffering start");
                if (mNotifyListener != null) {
                    mNotifyListener.onPlayerBufferingStarted(AlivcPlayer.this, mMicId);
                }
            } else if (what == 102) {
                AlivcLog.d(TAG,"buffering end");
                if (mNotifyListener != null) {
                    mNotifyListener.onPlayerBufferingEnded(AlivcPlayer.this, mMicId);
                }
            }
        }
    };

    /**
     * Attaches the view's surface once it is ready; surface changes and destruction are ignored
     * here.
     */
    AlivcSurfaceView.SurfaceListener mCallback = new AlivcSurfaceView.SurfaceListener() {
        @Override
        public void onPrepared(SurfaceHolder surfaceHolder) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setVideoSurface(surfaceHolder.getSurface());
            }
        }

        @Override
        public void onChanged(SurfaceHolder holder, int format, int width) {
        }

        @Override
        public void onDestroy() {
        }
    };

    /**
     * Shared by the stopped and completed events and does nothing while the stop is internal.
     * Otherwise it runs and removes stopPlay's callback, then raises onPlayerStopped.
     */
    private void onPlayerStoped() {
        if (mStopedNoCallback) {
            return;
        }

        if (mEventListenerMap.get(PlayEventName.LIVE_PLAY_STOP_PLAY) != null) {
            mEventListenerMap.get(PlayEventName.LIVE_PLAY_STOP_PLAY).onSuccess(this);
        }
        mEventListenerMap.remove(PlayEventName.LIVE_PLAY_STOP_PLAY);
        if (mNotifyListener != null) {
            mNotifyListener.onPlayerStopped(this, mMicId);
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void reconnect(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        if (mUrl == null) {
            throw new IllegalArgumentException("illegal url !");
        }

        if (mMediaPlayer == null) {
            throw new IllegalStateException("you should init first !");
        }

        if (mPlayerNetworkListener != null) {
            mPlayerNetworkListener.onReconnectStart();
        }

        try {
            mReconnecting = true;
            mStopedNoCallback = true;
            mMediaPlayer.stop();
            mMediaPlayer.prepare(mUrl, 0, 0, null, 0, null);
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void release() {
        if (mMediaPlayer != null) {
           mMediaPlayer.destroy();
        }
    }

    @Override
    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    @Override
    public void resume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.resume();
        }
    }

    @Override
    public void setErrorListener(IAlivcErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setLogEnable(boolean enable) {
        if (mMediaPlayer != null) {
            if (enable) {
                mMediaPlayer.enableNativeLog();
            } else {
                mMediaPlayer.disableNativeLog();
            }
        }
    }

    @Override
    public void setLogLevel(AlivcLogLevel level) {

    }

    @Override
    public void setMute(boolean mute) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setMuteMode(mute);
        }
    }

    @Override
    public void setNetworkListener(IAlivcReconnectListener listener) {
        this.mPlayerNetworkListener = listener;
    }

    @Override
    public void setPlayUrl(String url, String expireTime) {
        AlivcLog.d(TAG, "setPlayUrl " + url);
        if (url == null) {
            throw new IllegalArgumentException("illegal url !");
        }
        mUrl = url;
        mExpireTime = expireTime;
    }

    @Override
    public void setPlayerNotifyListener(IAlivcPlayerNotifyListener listener) {
        AlivcLog.d(TAG, "setPlayerNotifyListener " + listener);
        mNotifyListener = listener;
    }

    @Override
    public void setRemoteView(String uid, AlivcSurfaceView view) {
        AlivcLog.d(TAG, "setRemoteView " + uid + ", view " + view);
        // The uid is stored before the null check, so it is kept even when the view is rejected.
        mMicId = uid;
        if (view == null) {
            throw new IllegalArgumentException("illegal view !");
        }
        mPreview = view;

        // Before init only the view is remembered; init attaches its surface later.
        if (mMediaPlayer != null) {
            if (mPreview.getSurfacePrepared(mCallback)) {
                mMediaPlayer.setVideoSurface(mPreview.getHolder().getSurface());
            }
        }
    }

    @Override
    public void setScalingMode(AlivcLiveScalingMode mode) {
        if (mMediaPlayer != null) {
            // Any mode other than aspect-fit falls back to crop-to-fill. A null mode throws
            // NullPointerException here.
            if (mode.equals(AlivcLiveScalingMode.AlivcLiveScalingModeAspectFit)) {
                mMediaPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            } else {
                mMediaPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            }
        }
    }

    @Override
    public void startPlay(IAlivcCallback<LivePlayer,AlivcCommonError> callback) {
        if (mUrl == null) {
            throw new IllegalArgumentException("illegal url !");
        }

        if (mMediaPlayer == null) {
            throw new IllegalStateException("you should init first !");
        }

        // The callback is stored before prepare so the first-frame or timeout-failure path can
        // find it.
        mEventListenerMap.put(PlayEventName.LIVE_PLAY_START_PLAY,callback);
        try {
            mReconnecting = false;
            mMediaPlayer.prepare(mUrl,0,0,null,0, null);
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void stopPlay(IAlivcCallback callback) {
        if (mMediaPlayer == null) {
            throw new IllegalStateException("you should init first");
        }

        // Answered by onPlayerStoped once the player reports stopped or completed.
        mEventListenerMap.put(PlayEventName.LIVE_PLAY_STOP_PLAY,callback);
        // A stop asked for by the caller is never internal, even during a retry or reconnect.
        mStopedNoCallback = false;
        mMediaPlayer.stop();
    }


}
