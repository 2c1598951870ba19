/*
 * Identical to TranscodeReleaseRunnable: it releases the native transcoder, then counts down the
 * latch that transcode waits on.
 */
package com.aliyun.recorder.transcode;

class TranscodeReleaseTask implements Runnable{

    final TranscodeCallback owner;
    TranscodeReleaseTask(TranscodeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.transcoder.nativeTranscoder.release();
        owner.transcoder.finishLatch.countDown();
    }
}
