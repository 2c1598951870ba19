/*
 * Cuts a time range from a source file into a destination file through a native transcoder,
 * blocking the caller until it finishes. Each transcode call arms a fresh one-shot latch,
 * configures and starts the native side, then waits for a release runnable to count the latch
 * down.
 */
package com.aliyun.recorder.transcode;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.common.utils.FileUtils;
import com.duanqu.transcode.NativeTranscode;
import com.media.param.CodecValue;
import com.media.param.ParamKey;

import java.util.concurrent.CountDownLatch;

public class Transcoder {


    NativeTranscode nativeTranscoder = new NativeTranscode();

    private String tempDir = FileUtils.getTempDirectoryPath();

    Handler mainHandler = new Handler(Looper.getMainLooper());

    CountDownLatch finishLatch;

    public boolean transcode(String srcPath, String dstPath, long startMSec, long durationMSec){
        finishLatch = new CountDownLatch(1);
        nativeTranscoder.setExtraParam(ParamKey.AudioCodecIdKey.getKey(), CodecValue.HardwareAAC.getValue());
        // The millisecond bounds are multiplied by 1000, so a start of 1500 and a duration of 2000
        // pass 1500000 and 3500000.
        nativeTranscoder.setElementParam(srcPath, startMSec*1000, (startMSec + durationMSec)*1000, 0, 0, 0, 0, 0, 0);
        nativeTranscoder.init(0, 1, 0, 0, dstPath, tempDir);
        nativeTranscoder.setCallback(new TranscodeCallback(this));
        // A negative start result returns false at once, without waiting on the latch.
        if(nativeTranscoder.start() < 0){
            return false;
        }
        // Blocks until the callback counts the latch down
        try {
            finishLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void release(){
        // dispose is a separate step from the native release done by the release runnables.
        nativeTranscoder.dispose();
    }

}
