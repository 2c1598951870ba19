// Stands in for the Aliyun short-video SDK's AliyunIRecorder (not served by any registry); the
// recording itself is done by AliyunRecorderCreator's recorder.
package com.aliyun.svideo.sdk.external.recorder;

import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;

/**
 * Records a video in clips and joins them into one file. Set everything before the first
 * startRecording; the callback is told on the main thread.
 */
public interface AliyunIRecorder {

    void setMediaInfo(MediaInfo mediaInfo);

    /**
     * Where finishRecording writes the joined video.
     */
    void setOutputPath(String outputPath);

    /**
     * Frames between key frames.
     */
    void setGop(int gop);

    /**
     * Highest video bitrate in kbit/s; 0 leaves it to the quality.
     */
    void setVideoBitrate(int bitrate);

    void setVideoQuality(VideoQuality quality);

    void setBeautyStatus(boolean on);

    /**
     * Skin smoothing strength, 0 to 100, used while beauty is on.
     */
    void setBeautyLevel(int level);

    /**
     * Colours the following clips with the filter in this folder (its config.json); null for none.
     */
    void applyFilter(String filterPath);

    void setRecordCallback(RecordCallback callback);

    AliyunIClipManager getClipManager();

    /**
     * Starts a clip. Does nothing while recording or once the maximum duration is reached.
     */
    void startRecording();

    /**
     * Ends the clip being recorded; it is also ended by itself at the maximum duration. The
     * callback's onComplete follows once the clip is written.
     */
    void stopRecording();

    /**
     * Joins the clips into the output file; the callback's onFinish follows.
     */
    void finishRecording();

    /**
     * Stops recording and drops pending callbacks; the recorder is unusable afterwards.
     */
    void destroy();
}
