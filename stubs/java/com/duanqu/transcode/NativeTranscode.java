// Stands in for Qupai's native transcoder com.duanqu.transcode.NativeTranscode (a JNI wrapper
// whose library is not in the tree). It does the audio work for real with Debian's ffmpeg
// (/usr/bin/ffmpeg): the element's range is encoded with the codec of ParamKey.AudioCodecIdKey
// (AAC when unset) into a scratch file in the temp directory, which then replaces the output
// path, and the callback is told on the transcoder's own thread, as the native one would. It writes
// the audio track only; the element's video settings, the track switches and the output size are
// taken but unused.
package com.duanqu.transcode;

import com.media.param.ParamKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Transcodes one input range to an output file on its own thread.
 */
public class NativeTranscode {

    /**
     * Told on the transcoder's thread how a run started by {@link #start()} ended. A run stopped
     * by {@link #release()} reports nothing.
     */
    public interface Callback {
        void onComplete();

        /**
         * error is negative: -1 when ffmpeg could not run, otherwise minus its exit status.
         */
        void onError(int error);
    }

    private final Map<String, String> mExtraParams = new HashMap<>();
    private String mSrcPath;
    private long mStartUs;
    private long mEndUs;
    private String mDstPath;
    private String mTempDir;
    private Callback mCallback;
    private Thread mThread;
    private volatile Process mProcess;
    private volatile boolean mReleased;

    public void setExtraParam(String key, String value) {
        mExtraParams.put(key, value);
    }

    /**
     * The input: a file and the range of it to use, in microseconds, with its video crop
     * (x, y, width, height), rotation and scale mode (0 for none).
     */
    public void setElementParam(String path, long startUs, long endUs, int cropX, int cropY,
                                int cropWidth, int cropHeight, int rotation, int scaleMode) {
        mSrcPath = path;
        mStartUs = startUs;
        mEndUs = endUs;
    }

    /**
     * videoOutput and audioOutput are 1 for each track to write; width and height size the video.
     * Scratch files go to tempDir. Returns 0.
     */
    public int init(int videoOutput, int audioOutput, int width, int height, String outputPath, String tempDir) {
        mDstPath = outputPath;
        mTempDir = tempDir;
        mReleased = false;
        return 0;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Starts the run; a negative result means it could not start (no input or output set).
     */
    public int start() {
        if (mSrcPath == null || mDstPath == null) {
            return -1;
        }
        mThread = new Thread(this::run, "NativeTranscode");
        mThread.start();
        return 0;
    }

    private void run() {
        File tmp = new File(mTempDir, "transcode_" + System.nanoTime() + "_" + new File(mDstPath).getName());
        String codec = mExtraParams.get(ParamKey.AudioCodecIdKey.getKey());
        List<String> cmd = new ArrayList<>();
        cmd.add("/usr/bin/ffmpeg");
        cmd.add("-y");
        cmd.add("-v");
        cmd.add("error");
        cmd.add("-ss");
        cmd.add(seconds(mStartUs));
        cmd.add("-t");
        cmd.add(seconds(mEndUs - mStartUs));
        cmd.add("-i");
        cmd.add(mSrcPath);
        cmd.add("-vn");
        cmd.add("-c:a");
        cmd.add(codec == null ? "aac" : codec);
        cmd.add(tmp.getPath());
        int error;
        try {
            mProcess = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            try (InputStream out = mProcess.getInputStream()) {
                while (out.read() >= 0) {
                    // ffmpeg's messages are only drained so it never blocks on a full pipe
                }
            }
            int status = mProcess.waitFor();
            if (status == 0) {
                Files.move(tmp.toPath(), new File(mDstPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            error = -status;
        } catch (IOException | InterruptedException e) {
            error = -1;
        }
        tmp.delete();
        if (mReleased || mCallback == null) {
            return;
        }
        if (error == 0) {
            mCallback.onComplete();
        } else {
            mCallback.onError(error);
        }
    }

    private static String seconds(long us) {
        return String.format(Locale.US, "%.6f", us / 1e6);
    }

    /**
     * Stops a run still going, without a callback, and waits for its thread to end.
     */
    public void release() {
        mReleased = true;
        Process process = mProcess;
        if (process != null) {
            process.destroy();
        }
        if (mThread != null && mThread != Thread.currentThread()) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
        mProcess = null;
    }

    /**
     * Releases the transcoder and forgets its settings.
     */
    public void dispose() {
        release();
        mExtraParams.clear();
        mSrcPath = null;
        mDstPath = null;
        mCallback = null;
    }
}
