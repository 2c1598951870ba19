// Stands in for the Aliyun VOD player SDK's AliyunDownloadManager (not served by any registry).
// It fetches the play info from the VOD service (protocol at the top of AliyunVodPlayer) and
// downloads the real file behind its play URL.
package com.aliyun.vodplayer.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.utils.VodPlayInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads VOD videos into the configured folder. Work runs on background threads; the listener
 * is called on the main looper, and the last one set gets every event.
 */
public class AliyunDownloadManager {

    /** This stand-in's error code for a download that failed after the play info was fetched. */
    private static final int ERROR_DOWNLOAD = 4003;

    private static AliyunDownloadManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient = new OkHttpClient();
    private AliyunDownloadConfig mConfig = new AliyunDownloadConfig();
    private AliyunDownloadInfoListener mListener;
    private AliyunRefreshStsCallback mRefreshStsCallback;

    public static synchronized AliyunDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AliyunDownloadManager();
        }
        return sInstance;
    }

    public void setDownloadConfig(AliyunDownloadConfig config) {
        mConfig = config;
    }

    /**
     * The folder downloads are saved to.
     */
    public String getSaveDir() {
        return mConfig.getDownloadDir();
    }

    public void setDownloadInfoListener(AliyunDownloadInfoListener listener) {
        mListener = listener;
    }

    /**
     * The callback asked for credentials when a video is prepared without a security token.
     */
    public void setRefreshStsCallback(AliyunRefreshStsCallback callback) {
        mRefreshStsCallback = callback;
    }

    /**
     * Fetches the play info of the video on a background thread, first asking the refresh
     * callback for credentials if vidSts has no security token; then calls onPrepared with one
     * info, or onError.
     */
    public void prepareDownloadMedia(final AliyunVidSts vidSts) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VodPlayInfo playInfo;
                try {
                    AliyunVidSts sts = vidSts;
                    if (TextUtils.isEmpty(sts.getSecurityToken()) && mRefreshStsCallback != null) {
                        sts = mRefreshStsCallback.refreshSts(vidSts.getVid(), null, null, null, false);
                    }
                    playInfo = VodPlayInfo.fetch(sts);
                } catch (RuntimeException e) {
                    playInfo = new VodPlayInfo();
                    playInfo.errorCode = VodPlayInfo.ERROR_NO_ANSWER;
                    playInfo.errorMessage = e.toString();
                }
                final VodPlayInfo result = playInfo;
                final AliyunDownloadMediaInfo info = new AliyunDownloadMediaInfo(vidSts.getVid(), result, getSaveDir());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.errorCode != 0) {
                            mListener.onError(info, result.errorCode, result.errorMessage, result.requestId);
                        } else {
                            mListener.onPrepared(Collections.singletonList(info));
                        }
                    }
                });
            }
        }, "AliyunDownloadManager-prepare").start();
    }

    /**
     * The real downloader queues added infos; this one starts each info when asked, so adding
     * needs no bookkeeping.
     */
    public void addDownloadMedia(AliyunDownloadMediaInfo info) {
    }

    /**
     * Calls onStart, then downloads the file on a background thread with onProgress on each new
     * percent, and ends with onCompletion (the file is at getSavePath()) or onError.
     */
    public void startDownloadMedia(final AliyunDownloadMediaInfo info) {
        info.mStopped = false;
        info.mDownloading = true;
        info.mProgress = 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onStart(info);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info);
                info.mDownloading = false;
            }
        }, "AliyunDownloadManager-download").start();
    }

    /**
     * Stops those of the infos that are downloading and calls onStop for each; their partial
     * files are removed.
     */
    public void stopDownloadMedias(List<AliyunDownloadMediaInfo> infos) {
        for (final AliyunDownloadMediaInfo info : infos) {
            if (info.mDownloading && !info.mStopped) {
                info.mStopped = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onStop(info);
                    }
                });
            }
        }
    }

    /**
     * Writes the file under a ".part" name and renames it once complete, so getSavePath() exists
     * only for a whole file.
     */
    private void download(final AliyunDownloadMediaInfo info) {
        File file = new File(info.getSavePath());
        File part = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try (Response response = mClient.newCall(new Request.Builder().url(info.mPlayInfo.playUrl).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + info.mPlayInfo.playUrl);
            }
            long total = response.body().contentLength() > 0 ? response.body().contentLength() : info.mPlayInfo.size;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = 0;
                int read;
                while (!info.mStopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0 && done * 100 / total != percent) {
                        percent = (int) (done * 100 / total);
                        postProgress(info, percent);
                    }
                }
            }
            if (info.mStopped) {
                part.delete();
                return;
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot move the download to " + file);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    info.mProgress = 100;
                    mListener.onCompletion(info);
                }
            });
        } catch (IOException | IllegalArgumentException e) {
            part.delete();
            final String message = e.getMessage();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(info, ERROR_DOWNLOAD, message, info.mPlayInfo.requestId);
                }
            });
        }
    }

    private void postProgress(final AliyunDownloadMediaInfo info, final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                info.mProgress = percent;
                mListener.onProgress(info, percent);
            }
        });
    }
}
