// Stands in for the Aliyun short-video SDK's AliyunRecorderCreator and its recorder (not served by
// any registry). There is no camera encoder here: each clip is written by Debian's ffmpeg as a
// test picture with a tone, for the recorded duration, with the recorder's settings.
package com.aliyun.svideo.sdk.external.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes recorders.
 */
public class AliyunRecorderCreator {

    public static AliyunIRecorder getRecorderInstance(Context context) {
        return new Recorder(new File(context.getCacheDir(), "record_clips"));
    }

    /**
     * Times the clips with SystemClock.uptimeMillis and writes them, and the joined file, one at a
     * time on its own thread, so a clip deleted or joined is always one already written.
     */
    private static class Recorder implements AliyunIRecorder, AliyunIClipManager {

        private static final long PROGRESS_INTERVAL_MS = 50;

        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
        private final File mClipDir;
        private final List<File> mClips = new ArrayList<>();
        private final List<Long> mClipDurations = new ArrayList<>();
        private MediaInfo mMediaInfo = new MediaInfo();
        private String mOutputPath;
        private int mGop;
        private int mBitrate;
        private VideoQuality mQuality = VideoQuality.HD;
        private boolean mBeautyOn;
        private int mBeautyLevel;
        private String mFilterPath;
        private RecordCallback mCallback;
        private int mMaxDuration = Integer.MAX_VALUE;
        /** When the running clip started, or -1 when not recording. */
        private long mClipStart = -1;

        private final Runnable mProgress = new Runnable() {
            @Override
            public void run() {
                long total = getDuration() + SystemClock.uptimeMillis() - mClipStart;
                if (total >= mMaxDuration) {
                    stopRecording();
                    return;
                }
                mCallback.onProgress(total);
                mMainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        };

        Recorder(File clipDir) {
            mClipDir = clipDir;
        }

        @Override
        public void setMediaInfo(MediaInfo mediaInfo) {
            mMediaInfo = mediaInfo;
        }

        @Override
        public void setOutputPath(String outputPath) {
            mOutputPath = outputPath;
        }

        @Override
        public void setGop(int gop) {
            mGop = gop;
        }

        @Override
        public void setVideoBitrate(int bitrate) {
            mBitrate = bitrate;
        }

        @Override
        public void setVideoQuality(VideoQuality quality) {
            mQuality = quality;
        }

        @Override
        public void setBeautyStatus(boolean on) {
            mBeautyOn = on;
        }

        @Override
        public void setBeautyLevel(int level) {
            mBeautyLevel = level;
        }

        @Override
        public void applyFilter(String filterPath) {
            mFilterPath = filterPath;
        }

        @Override
        public void setRecordCallback(RecordCallback callback) {
            mCallback = callback;
        }

        @Override
        public AliyunIClipManager getClipManager() {
            return this;
        }

        @Override
        public void setMaxDuration(int maxDuration) {
            mMaxDuration = maxDuration;
        }

        @Override
        public int getDuration() {
            long total = 0;
            for (long duration : mClipDurations) {
                total += duration;
            }
            return (int) total;
        }

        @Override
        public int getPartCount() {
            return mClips.size();
        }

        @Override
        public void deletePart() {
            if (mClips.isEmpty()) {
                return;
            }
            final File clip = mClips.remove(mClips.size() - 1);
            mClipDurations.remove(mClipDurations.size() - 1);
            mWriter.execute(new Runnable() {
                @Override
                public void run() {
                    clip.delete();
                }
            });
        }

        @Override
        public void startRecording() {
            if (mClipStart >= 0 || getDuration() >= mMaxDuration) {
                return;
            }
            // Only the start time is taken here. No frames are captured while recording; the whole
            // clip is made by ffmpeg after stopRecording. The SDK's recorder, by contrast, takes
            // the clip from the camera as it records.
            mClipStart = SystemClock.uptimeMillis();
            mMainHandler.postDelayed(mProgress, PROGRESS_INTERVAL_MS);
        }

        /**
         * A clip shorter than one frame is not kept, nor one that could not be written.
         */
        @Override
        public void stopRecording() {
            if (mClipStart < 0) {
                return;
            }
            mMainHandler.removeCallbacks(mProgress);
            final long duration = Math.min(SystemClock.uptimeMillis() - mClipStart, mMaxDuration - getDuration());
            mClipStart = -1;
            if (duration * Math.max(mMediaInfo.getFps(), 1) < 1000) {
                mCallback.onComplete(false, 0);
                return;
            }
            mClipDir.mkdirs();
            final File clip = new File(mClipDir, "clip_" + System.nanoTime() + ".mp4");
            mClips.add(clip);
            mClipDurations.add(duration);
            // The clip's picture and sound come only from this command: an ffmpeg test pattern and
            // tone. No camera or microphone input is used, unlike the SDK, which records what the
            // device captures.
            final List<String> command = clipCommand(duration, clip);
            mWriter.execute(new Runnable() {
                @Override
                public void run() {
                    final int result = ffmpeg(command);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                mCallback.onComplete(true, duration);
                                return;
                            }
                            int index = mClips.indexOf(clip);
                            if (index >= 0) {
                                mClips.remove(index);
                                mClipDurations.remove(index);
                            }
                            mCallback.onError(result);
                        }
                    });
                }
            });
        }

        /**
         * Joins the clips without encoding again (they share every setting) with ffmpeg's concat
         * demuxer.
         */
        @Override
        public void finishRecording() {
            final List<File> clips = new ArrayList<>(mClips);
            final String output = mOutputPath;
            mWriter.execute(new Runnable() {
                @Override
                public void run() {
                    int result = -1;
                    File list = new File(mClipDir, "clips.txt");
                    try (Writer writer = new FileWriter(list)) {
                        for (File clip : clips) {
                            writer.write("file '" + clip.getAbsolutePath() + "'\n");
                        }
                    } catch (IOException e) {
                        list = null;
                    }
                    if (list != null) {
                        result = ffmpeg(Arrays.asList("-f", "concat", "-safe", "0", "-i", list.getPath(),
                                "-c", "copy", output));
                    }
                    final int end = result;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (end == 0) {
                                mCallback.onFinish(output);
                            } else {
                                mCallback.onError(end);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void destroy() {
            mMainHandler.removeCallbacksAndMessages(null);
            mClipStart = -1;
            mWriter.shutdownNow();
        }

        /**
         * The ffmpeg arguments for one clip: a moving test picture and a 440 Hz tone at the media
         * info's size and frame rate, coloured by the filter and softened by beauty. Quality sets
         * the CRF (SSD 18 up to EPD 43), capped by the bitrate; the hardware codec trades
         * compression for speed as a phone's encoder does. All codecs are libx264 here.
         */
        private List<String> clipCommand(long duration, File clip) {
            List<String> args = new ArrayList<>(Arrays.asList(
                    "-f", "lavfi", "-i", "testsrc2=size=" + mMediaInfo.getVideoWidth() + "x"
                            + mMediaInfo.getVideoHeight() + ":rate=" + mMediaInfo.getFps(),
                    "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100",
                    "-t", String.format(Locale.US, "%.3f", duration / 1000.0)));
            List<String> filters = new ArrayList<>();
            String color = filterOf(mFilterPath);
            if (color != null) {
                filters.add(color);
            }
            if (mBeautyOn && mBeautyLevel > 0) {
                filters.add("boxblur=luma_radius=" + Math.max(1, mBeautyLevel / 40) + ":luma_power=1");
            }
            if (!filters.isEmpty()) {
                args.add("-vf");
                args.add(String.join(",", filters));
            }
            args.addAll(Arrays.asList("-c:v", "libx264",
                    "-preset", mMediaInfo.getVideoCodec() == VideoCodecs.H264_HARDWARE ? "ultrafast" : "veryfast",
                    "-crf", String.valueOf(18 + 5 * mQuality.ordinal())));
            if (mBitrate > 0) {
                args.addAll(Arrays.asList("-maxrate", mBitrate + "k", "-bufsize", 2 * mBitrate + "k"));
            }
            if (mGop > 0) {
                args.addAll(Arrays.asList("-g", String.valueOf(mGop)));
            }
            args.addAll(Arrays.asList("-pix_fmt", "yuv420p", "-c:a", "aac", clip.getPath()));
            return args;
        }

        /**
         * The ffmpeg hue filter for the "hue" (degrees) and "saturation" of a filter folder's
         * config.json; null for no filter or one that cannot be read.
         */
        private static String filterOf(String filterPath) {
            if (filterPath == null) {
                return null;
            }
            try {
                JSONObject config = new JSONObject(new String(Files.readAllBytes(
                        new File(filterPath, "config.json").toPath()), StandardCharsets.UTF_8));
                return "hue=h=" + config.optDouble("hue", 0) + ":s=" + config.optDouble("saturation", 1);
            } catch (IOException | JSONException e) {
                return null;
            }
        }

        /**
         * Runs ffmpeg with these arguments, overwriting the output; its exit code, or -1 when it
         * could not run.
         */
        private static int ffmpeg(List<String> args) {
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
            command.addAll(args);
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getInputStream().readAllBytes();
                return process.waitFor();
            } catch (IOException e) {
                return -1;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
    }
}
