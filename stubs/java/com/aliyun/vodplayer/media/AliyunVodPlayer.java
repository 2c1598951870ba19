// Stands in for the Aliyun VOD player SDK's AliyunVodPlayer (not served by any registry). It
// fetches the play info like the real player but decodes and renders nothing: it keeps the state,
// position and duration callers read and calls the listeners in the real player's order.
//
// VOD service protocol (shared with AliyunDownloadManager through utils.VodPlayInfo):
//   GET <base>?<query>&Signature=<signature>
//   base: System.getProperty("aliyun.vod.endpoint", "https://vod.cn-shanghai.aliyuncs.com/")
//   query: Action=GetPlayInfo, VideoId=<vid>, AccessKeyId=<acId>, SecurityToken=<token>,
//          Timestamp=<yyyy-MM-dd'T'HH:mm:ss'Z' in UTC>, SignatureNonce=<random UUID>,
//          sorted by name, each name and value percent-encoded (RFC 3986: space as %20, '*' as
//          %2A, '~' kept) and joined as name=value with '&'.
//   signature: Base64(HMAC-SHA1(key = akSecret + "&", data = "GET&%2F&" + encode(query))),
//          percent-encoded the same way.
//   answer: {"RequestId":"...", "VideoBase":{"VideoId":"...","Title":"...","Duration":"12.5",
//          "CoverURL":"..."}, "PlayInfoList":{"PlayInfo":[{"PlayURL":"http://....mp4",
//          "Duration":"12.5","Format":"mp4","Size":1234}]}}  (durations in seconds, size in bytes;
//          the first PlayInfo is used)
//   error answer (any HTTP status): {"RequestId":"...","Code":"...","Message":"..."}
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.aliyun.vodplayer.utils.VodPlayInfo;

/**
 * Plays one VOD video given by vid and STS credentials. Listeners are called on the main looper.
 */
public class AliyunVodPlayer implements IAliyunVodPlayer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private SurfaceHolder mSurfaceHolder;
    private boolean mAutoPlay;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnFirstFrameStartListener mOnFirstFrameStartListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;

    private PlayerState mState = PlayerState.Idle;
    /** Counts prepares and resets, so a fetch that finishes after either is dropped. */
    private int mGeneration;
    private VodPlayInfo mPlayInfo;
    private boolean mFirstFrameShown;
    /** Position when last started, paused or stopped, in milliseconds. */
    private long mPosition;
    /** SystemClock.uptimeMillis() at the last start. */
    private long mStartedAt;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mPosition = mPlayInfo.duration;
            mState = PlayerState.Completion;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }
    };

    public AliyunVodPlayer(Context context) {
        mContext = context;
    }

    /**
     * The real player writes a native log; this one has none.
     */
    public void disableNativeLog() {
    }

    /**
     * Whether the player starts by itself once prepared.
     */
    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        mOnFirstFrameStartListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Keeps the surface the video would be drawn on.
     */
    public void setDisplay(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }

    /**
     * Tells the player its surface changed size; nothing is drawn, so nothing changes.
     */
    public void surfaceChanged() {
    }

    /**
     * Fetches the play info on a background thread, then on the main looper moves to Prepared and
     * calls onPrepared (and starts when auto-play is on), or moves to Error and calls onError.
     */
    public void prepareAsync(final AliyunVidSts vidSts) {
        reset();
        final int generation = mGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final VodPlayInfo playInfo = VodPlayInfo.fetch(vidSts);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == mGeneration) {
                            onPlayInfo(playInfo);
                        }
                    }
                });
            }
        }, "AliyunVodPlayer-prepare").start();
    }

    private void onPlayInfo(VodPlayInfo playInfo) {
        if (playInfo.errorCode != 0) {
            mState = PlayerState.Error;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(playInfo.errorCode, 0, playInfo.errorMessage);
            }
            return;
        }
        mPlayInfo = playInfo;
        mState = PlayerState.Prepared;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared();
        }
        if (mAutoPlay && mState == PlayerState.Prepared) {
            start();
        }
    }

    public PlayerState getPlayerState() {
        return mState;
    }

    /**
     * Plays from Prepared or Paused, or from the beginning after Completion; onFirstFrameStart
     * follows the first start after preparing.
     */
    public void start() {
        if (mState == PlayerState.Completion) {
            mPosition = 0;
        } else if (mState != PlayerState.Prepared && mState != PlayerState.Paused) {
            return;
        }
        mState = PlayerState.Started;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(mCompletion, mPlayInfo.duration - mPosition);
        if (!mFirstFrameShown) {
            mFirstFrameShown = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mState == PlayerState.Started && mOnFirstFrameStartListener != null) {
                        mOnFirstFrameStartListener.onFirstFrameStart();
                    }
                }
            });
        }
    }

    public void pause() {
        if (mState == PlayerState.Started) {
            mPosition = getCurrentPosition();
            mHandler.removeCallbacks(mCompletion);
            mState = PlayerState.Paused;
        }
    }

    /**
     * Stops playback and any prepare under way; the video must be prepared again to play.
     */
    public void stop() {
        mGeneration++;
        mHandler.removeCallbacks(mCompletion);
        mPosition = 0;
        if (mState != PlayerState.Idle) {
            mState = PlayerState.Stopped;
        }
    }

    /**
     * Plays the prepared video again from the beginning, whatever the state.
     */
    public void replay() {
        if (mPlayInfo == null) {
            return;
        }
        mHandler.removeCallbacks(mCompletion);
        mPosition = 0;
        mState = PlayerState.Prepared;
        start();
    }

    public boolean isPlaying() {
        return mState == PlayerState.Started;
    }

    /**
     * Milliseconds of the video; 0 until prepared.
     */
    public long getDuration() {
        return mPlayInfo == null ? 0 : mPlayInfo.duration;
    }

    /**
     * Milliseconds played; while started it advances with the clock up to the duration.
     */
    public long getCurrentPosition() {
        if (mState != PlayerState.Started) {
            return mPosition;
        }
        return Math.min(mPosition + SystemClock.uptimeMillis() - mStartedAt, mPlayInfo.duration);
    }

    /**
     * Back to Idle, forgetting the video.
     */
    public void reset() {
        stop();
        mState = PlayerState.Idle;
        mPlayInfo = null;
        mFirstFrameShown = false;
    }

    public void release() {
        reset();
        mSurfaceHolder = null;
    }
}
