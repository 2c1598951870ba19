/*
 * Releases the native transcoder before counting down the latch, so a waiting transcode returns
 * only after release.
 */
package com.aliyun.recorder.transcode;

class TranscodeReleaseRunnable implements Runnable{

    final TranscodeCallback owner;
    TranscodeReleaseRunnable(TranscodeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.transcoder.nativeTranscoder.release();
        owner.transcoder.finishLatch.countDown();
    }
}
