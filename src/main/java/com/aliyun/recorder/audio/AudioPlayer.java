/*
 * Plays one audio clip through a native player, with a time range, speed and looping. setSource
 * stores the settings and marks the object ready. play and stop share a lock, so teardown and
 * rebuild never interleave.
 */
package com.aliyun.recorder.audio;

import android.os.Handler;

import com.duanqu.qupai.audio.NativeAudioPlayer;

public class AudioPlayer {

    private NativeAudioPlayer player;
    private String sourcePath;
    private long startTime;
    private long endTime;
    private long duration;

    private float speed = 1.0f;
    private boolean looping;

    private boolean prepared;

    private Object lock = new Object();

    public AudioPlayer(){
        handler = new Handler(new PlayerHandlerCallback(this));
    }

    public void setSource(String sourcePath, long startTime, long endTime, long duration, float speed, boolean looping) {
        this.sourcePath = sourcePath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.speed = speed;
        this.looping = looping;
        prepared = true;
    }

    private Handler handler;

    /**
     * Does nothing until setSource has run. The id from addSource selects the source whose tempo
     * is set, so speed 2.0 gives tempo 0.5.
     */
    final void startPlayer(){
        if(!prepared){
            return;
        }
        player = new NativeAudioPlayer();
        int id = player.addSource(this.sourcePath, startTime, endTime, duration, looping);
        player.init();
        // Tempo is the inverse of the speed factor
        player.setTempo(id, 1.0f/speed);
        player.play();
    }

    public void play(){
        synchronized (lock){
            releasePlayer();
            startPlayer();
        }
    }

    /**
     * Pauses, releases and disposes the native player, then clears the field so a second call does
     * nothing.
     */
    final void releasePlayer(){
        if(player != null) {
            player.pause();
            player.release();
            player.dispose();
            player = null;
        }
    }

    public void stop(){
        synchronized (lock){
            releasePlayer();
        }
    }

    /**
     * Only a player that exists at this moment receives the callback, and each play builds a new
     * player.
     */
    public void setCallback(NativeAudioPlayer.AudioCallback callback){
        if(player != null){
            player.setCallback(callback);
        }
    }
}
