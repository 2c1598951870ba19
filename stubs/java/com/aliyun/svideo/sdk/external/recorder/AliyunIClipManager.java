// Stands in for the Aliyun short-video SDK's AliyunIClipManager (not served by any registry).
package com.aliyun.svideo.sdk.external.recorder;

/**
 * The recorded clips of an AliyunIRecorder and the longest their total duration may be, in
 * milliseconds.
 */
public interface AliyunIClipManager {

    void setMaxDuration(int maxDuration);

    /**
     * Total duration of the ended clips.
     */
    int getDuration();

    int getPartCount();

    /**
     * Drops the last clip.
     */
    void deletePart();
}
