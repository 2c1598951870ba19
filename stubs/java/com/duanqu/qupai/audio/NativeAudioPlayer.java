// Stands in for Qupai's native audio player com.duanqu.qupai.audio.NativeAudioPlayer (a JNI
// wrapper whose library is not in the tree). It plays nothing audible: it keeps each source's
// range and tempo, the play/pause state and the time played, and when the sources have played
// through it calls its AudioCallback on its own thread, as the native player's audio thread would.
package com.duanqu.qupai.audio;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays one or more audio sources together. Times are in microseconds.
 */
public class NativeAudioPlayer {

    /**
     * Told on the player's thread when all sources have played to their end. A player with a
     * looping source never completes.
     */
    public interface AudioCallback {
        void onCompletion();
    }

    /** Per source: its start and end in the file and its tempo. */
    private final List<long[]> mRanges = new ArrayList<>();
    private final List<Float> mTempos = new ArrayList<>();
    private boolean mLooping;
    private long mPlayedUs;
    private long mResumedAtNs = -1;
    private Timer mTimer;
    private TimerTask mCompletion;
    private volatile AudioCallback mCallback;

    /**
     * Adds the range start..end of a file whose length is duration (an end of 0 or less plays to
     * the file's end). Returns the source's id for {@link #setTempo}.
     */
    public int addSource(String path, long start, long end, long duration, boolean looping) {
        mRanges.add(new long[]{start, end > 0 ? end : duration});
        mTempos.add(1f);
        mLooping |= looping;
        return mRanges.size() - 1;
    }

    /**
     * Gets the player ready after the sources are added.
     */
    public void init() {
        mTimer = new Timer("NativeAudioPlayer", true);
    }

    /**
     * Playback rate of one source: 2 plays it in half the time.
     */
    public void setTempo(int id, float tempo) {
        mTempos.set(id, tempo);
    }

    public synchronized void play() {
        if (mResumedAtNs >= 0) {
            return;
        }
        mResumedAtNs = System.nanoTime();
        if (mLooping) {
            return;
        }
        long lengthUs = 0;
        for (int i = 0; i < mRanges.size(); i++) {
            long[] range = mRanges.get(i);
            lengthUs = Math.max(lengthUs, (long) ((range[1] - range[0]) / mTempos.get(i)));
        }
        mCompletion = new TimerTask() {
            @Override
            public void run() {
                pause();
                AudioCallback callback = mCallback;
                if (callback != null) {
                    callback.onCompletion();
                }
            }
        };
        mTimer.schedule(mCompletion, Math.max(0, (lengthUs - mPlayedUs) / 1000));
    }

    /**
     * Stops playing and keeps the position for the next {@link #play()}.
     */
    public synchronized void pause() {
        if (mResumedAtNs < 0) {
            return;
        }
        mPlayedUs += (System.nanoTime() - mResumedAtNs) / 1000;
        mResumedAtNs = -1;
        if (mCompletion != null) {
            mCompletion.cancel();
        }
    }

    /**
     * Stops playback for good; no callback follows.
     */
    public synchronized void release() {
        pause();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Frees the player; it is unusable afterwards.
     */
    public void dispose() {
        mRanges.clear();
        mTempos.clear();
        mCallback = null;
    }

    public void setCallback(AudioCallback callback) {
        mCallback = callback;
    }
}
