// Stands in for the Aliyun player SDK's AliVcMediaPlayer (live stream player; not served by any
// registry). It decodes and renders nothing. Its one touch of the wire is the first step the real
// player takes: prepare opens a TCP connection to the stream URL's host and port (1935 for rtmp,
// 80 for http, 443 for https when the URL names none) within the timeout set; a host that answers
// gives onPrepared, one that does not gives ALIVC_ERROR_LOADING_TIMEOUT. Listeners are called on
// the main looper in the real player's order.
package com.alivc.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Plays one live stream URL: prepare, then play once prepared; pause, resume, stop, reset and
 * destroy. Calls in the wrong state are reported as ALIVC_ERR_ILLEGALSTATUS errors.
 */
public class AliVcMediaPlayer {

    /** Player states, numbered as getPlayerState reports them. */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_PAUSED = 4;

    /** MediaPlayerInfoListener's "first frame rendered". */
    private static final int INFO_FIRST_FRAME = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer.MediaPlayerErrorListener mErrorListener;
    private MediaPlayer.MediaPlayerPreparedListener mPreparedListener;
    private MediaPlayer.MediaPlayerStoppedListener mStoppedListener;
    private MediaPlayer.MediaPlayerInfoListener mInfoListener;
    private MediaPlayer.MediaPlayerCompletedListener mCompletedListener;
    private int mTimeout = 15000;
    private int mState = STATE_IDLE;
    /** Counts prepares, stops and resets, so a connect that finishes after one of them is dropped. */
    private int mGeneration;

    public AliVcMediaPlayer(Context context) {
    }

    public void setErrorListener(MediaPlayer.MediaPlayerErrorListener listener) {
        mErrorListener = listener;
    }

    public void setPreparedListener(MediaPlayer.MediaPlayerPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setStoppedListener(MediaPlayer.MediaPlayerStoppedListener listener) {
        mStoppedListener = listener;
    }

    public void setInfoListener(MediaPlayer.MediaPlayerInfoListener listener) {
        mInfoListener = listener;
    }

    /**
     * A live stream does not end, so this listener is never called.
     */
    public void setCompletedListener(MediaPlayer.MediaPlayerCompletedListener listener) {
        mCompletedListener = listener;
    }

    /**
     * Milliseconds prepare waits for the stream's host.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public int getPlayerState() {
        return mState;
    }

    /**
     * Connects to the URL's host on a background thread, then moves to prepared and calls
     * onPrepared, or calls onError. The other arguments are options of the real player that
     * callers leave at 0 and null. Throws IllegalStateException unless idle or stopped.
     */
    public void prepare(final String url, int option1, int option2, Object option3, int option4, Object option5) {
        if (mState != STATE_IDLE && mState != STATE_STOPPED) {
            throw new IllegalStateException("prepare in state " + mState);
        }
        final int generation = ++mGeneration;
        final int timeout = mTimeout;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AliyunErrorCode error = connect(url, timeout);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        if (error != null) {
                            reportError(error, "cannot open " + url);
                            return;
                        }
                        mState = STATE_PREPARED;
                        if (mPreparedListener != null) {
                            mPreparedListener.onPrepared();
                        }
                    }
                });
            }
        }, "AliVcMediaPlayer-prepare").start();
    }

    /**
     * Starts a prepared stream; its first frame is reported through onInfo.
     */
    public void play() {
        if (mState != STATE_PREPARED) {
            reportError(AliyunErrorCode.ALIVC_ERR_ILLEGALSTATUS, "play in state " + mState);
            return;
        }
        mState = STATE_PLAYING;
        final int generation = mGeneration;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation == mGeneration && mInfoListener != null) {
                    mInfoListener.onInfo(INFO_FIRST_FRAME, 0);
                }
            }
        });
    }

    public void pause() {
        if (mState != STATE_PLAYING) {
            reportError(AliyunErrorCode.ALIVC_ERR_ILLEGALSTATUS, "pause in state " + mState);
            return;
        }
        mState = STATE_PAUSED;
    }

    public void resume() {
        if (mState != STATE_PAUSED) {
            reportError(AliyunErrorCode.ALIVC_ERR_ILLEGALSTATUS, "resume in state " + mState);
            return;
        }
        mState = STATE_PLAYING;
    }

    /**
     * Stops in any state, dropping a prepare still under way; onStopped follows.
     */
    public void stop() {
        mGeneration++;
        mState = STATE_STOPPED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStoppedListener != null) {
                    mStoppedListener.onStopped();
                }
            }
        });
    }

    public void reset() {
        mGeneration++;
        mState = STATE_IDLE;
    }

    /**
     * Releases the player; events not yet delivered are dropped.
     */
    public void destroy() {
        reset();
        mHandler.removeCallbacksAndMessages(null);
    }

    // Nothing is decoded, drawn or heard, so these settings change nothing.

    public void setMediaType(MediaPlayer.MediaType type) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setVideoScalingMode(MediaPlayer.VideoScalingMode mode) {
    }

    public void setMuteMode(boolean mute) {
    }

    public void enableNativeLog() {
    }

    public void disableNativeLog() {
    }

    private void reportError(final AliyunErrorCode error, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mErrorListener != null) {
                    mErrorListener.onError(error.getCode(), msg);
                }
            }
        });
    }

    /**
     * Returns null when the URL's host accepts a TCP connection within the timeout, else the error.
     */
    private static AliyunErrorCode connect(String url, int timeout) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE;
        }
        if (uri.getHost() == null) {
            return AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE;
        }
        int port = uri.getPort();
        if (port == -1) {
            port = "https".equals(uri.getScheme()) ? 443 : "http".equals(uri.getScheme()) ? 80 : 1935;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), timeout);
            return null;
        } catch (IOException e) {
            return AliyunErrorCode.ALIVC_ERROR_LOADING_TIMEOUT;
        }
    }
}
