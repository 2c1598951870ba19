package com.aliyun.recorder.transcode;

import android.util.Log;

import com.duanqu.transcode.NativeTranscode;

/**
 * Hears the end of a {@link Transcoder} run on the native transcoder's thread. The native
 * transcoder can't be released from its own thread, so release and the wake-up of the waiting
 * transcode call are posted to the main looper.
 */
class TranscodeCallback implements NativeTranscode.Callback {

    final Transcoder transcoder;

    TranscodeCallback(Transcoder transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public void onComplete() {
        // Only posts the release. It runs later on the main looper, after this native callback has
        // returned.
        transcoder.mainHandler.post(new TranscodeReleaseRunnable(this));
    }

    @Override
    public void onError(int error) {
        Log.e("AliYunLog", "transcode failed: " + error);
        // The error code is only logged. The release and wake-up are still posted to the main
        // looper.
        transcoder.mainHandler.post(new TranscodeReleaseTask(this));
    }
}
