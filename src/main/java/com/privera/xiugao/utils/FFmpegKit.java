package com.privera.xiugao.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an FFmpeg command line with the ffmpeg program on the PATH and reports its progress.
 * Blocks until ffmpeg ends, so call it off the main thread.
 */
public class FFmpegKit {
    /**
     * Matches the input's duration line, e.g. "Duration: 00:01:30.50" gives 90.5 seconds.
     */
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    /**
     * Matches the position in a status line, e.g. "time=00:00:45.25" gives 45.25 seconds.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    /**
     * argv is the whole command, starting with "ffmpeg". "-y" is added after it, so an existing
     * output file is overwritten instead of ffmpeg waiting for an answer. Progress is the percent
     * of the first input's duration written so far; onEnd gets ffmpeg's exit code, or -1 if it
     * could not be run.
     */
    public static void execute(String[] argv, KitInterface kitInterface) {
        List<String> command = new ArrayList<>();
        // argv must have at least one element; an empty array throws here, before onStart.
        command.add(argv[0]);
        command.add("-y");
        command.addAll(Arrays.asList(argv).subList(1, argv.length));
        kitInterface.onStart();
        int result;
        try {
            // ffmpeg writes its log and status to stderr. Merging stderr into stdout lets one
            // reader get both, and the child cannot stall on a full, unread pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Closing stdin gives ffmpeg end of input instead of leaving it waiting on a prompt.
            process.getOutputStream().close();
            readProgress(process.getInputStream(), kitInterface);
            // Called only after the output has been read to its end.
            result = process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
            result = -1;
        }
        // Reached after success, an IO failure and an interrupt alike.
        kitInterface.onEnd(result);
    }

    /**
     * ffmpeg ends its status lines with '\r', so lines are split on either line end.
     */
    private static void readProgress(InputStream in, KitInterface kitInterface) throws IOException {
        Reader reader = new InputStreamReader(in);
        StringBuilder line = new StringBuilder();
        double duration = 0;
        int c;
        while ((c = reader.read()) != -1) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            Matcher m = DURATION.matcher(line);
            // Only the first Duration line is used, which belongs to the first input.
            if (duration == 0 && m.find()) {
                duration = seconds(m);
            }
            m = TIME.matcher(line);
            if (duration > 0 && m.find()) {
                // Capped at 100. For example, 45.25 seconds of 90.5 gives 50.
                kitInterface.onProgress((int) Math.min(100, seconds(m) * 100 / duration));
            }
            line.setLength(0);
        }
    }

    private static double seconds(Matcher m) {
        // Hours and minutes are whole numbers and seconds may have a fraction: 01:02:03.5 is
        // 3723.5 seconds.
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
    }

    public interface KitInterface {
        void onStart();

        void onProgress(int progress);

        void onEnd(int result);
    }
}
