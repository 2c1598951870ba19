// Stands in for the Aliyun VOD player SDK's AliyunRefreshStsCallback (not served by any registry).
package com.aliyun.vodplayer.downloader;

import com.aliyun.vodplayer.media.AliyunVidSts;

/**
 * Asked by the downloader, on its own thread, for fresh STS credentials for a video.
 */
public interface AliyunRefreshStsCallback {
    AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encript);
}
