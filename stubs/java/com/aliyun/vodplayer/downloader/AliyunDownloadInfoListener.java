// Stands in for the Aliyun VOD player SDK's AliyunDownloadInfoListener (not served by any registry).
package com.aliyun.vodplayer.downloader;

import java.util.List;

/**
 * Download events, called on the main looper.
 */
public interface AliyunDownloadInfoListener {

    /**
     * The play info was fetched; the list holds what can be downloaded.
     */
    void onPrepared(List<AliyunDownloadMediaInfo> infos);

    void onStart(AliyunDownloadMediaInfo info);

    void onProgress(AliyunDownloadMediaInfo info, int percent);

    void onStop(AliyunDownloadMediaInfo info);

    void onCompletion(AliyunDownloadMediaInfo info);

    void onError(AliyunDownloadMediaInfo info, int code, String msg, String requestId);

    /**
     * The download is queued behind others.
     */
    void onWait(AliyunDownloadMediaInfo info);

    /**
     * An HLS download reached the given segment.
     */
    void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index);
}
