// Stands in for the Aliyun VOD player SDK's AliyunDownloadMediaInfo (not served by any registry).
package com.aliyun.vodplayer.downloader;

import com.aliyun.vodplayer.utils.VodPlayInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * One downloadable video: its vid, play info, the file it is saved to and how far it got.
 */
public class AliyunDownloadMediaInfo {

    final String mVid;
    final VodPlayInfo mPlayInfo;
    final String mSavePath;
    volatile int mProgress;
    volatile boolean mDownloading;
    volatile boolean mStopped;

    AliyunDownloadMediaInfo(String vid, VodPlayInfo playInfo, String saveDir) {
        mVid = vid;
        mPlayInfo = playInfo;
        mSavePath = new File(saveDir, vid + "." + (playInfo.format == null ? "mp4" : playInfo.format)).getPath();
    }

    public String getVid() {
        return mVid;
    }

    /**
     * Percent downloaded, 0 to 100.
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * The file the video is saved to; it exists once the download completed.
     */
    public String getSavePath() {
        return mSavePath;
    }

    /**
     * The infos as a JSON array of {"vid","savePath","progress"}.
     */
    public static String getJsonFromInfos(List<AliyunDownloadMediaInfo> infos) {
        JSONArray array = new JSONArray();
        try {
            for (AliyunDownloadMediaInfo info : infos) {
                array.put(new JSONObject().put("vid", info.mVid).put("savePath", info.mSavePath)
                        .put("progress", info.mProgress));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }
}
