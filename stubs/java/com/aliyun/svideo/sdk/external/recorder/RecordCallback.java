// Stands in for the Aliyun short-video SDK's RecordCallback (not served by any registry).
package com.aliyun.svideo.sdk.external.recorder;

/**
 * Told by an AliyunIRecorder how the recording goes. Durations are in milliseconds.
 */
public interface RecordCallback {

    /**
     * A clip has ended and been written; validClip is false when it was too short to keep.
     */
    void onComplete(boolean validClip, long clipDuration);

    /**
     * The clips have been joined into outputPath.
     */
    void onFinish(String outputPath);

    /**
     * Total recorded duration, the running clip included; told a few times a second while
     * recording.
     */
    void onProgress(long duration);

    /**
     * Writing a clip or joining the clips failed.
     */
    void onError(int errorCode);
}
