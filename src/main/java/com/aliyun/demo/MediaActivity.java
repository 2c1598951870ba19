package com.aliyun.demo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.common.utils.StorageUtils;
import com.aliyun.demo.bean.AlivcEditInputParam;
import com.aliyun.demo.publish.PublishActivity;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.privera.xiugao.R;
import com.privera.xiugao.utils.FFmpegKit;
import com.privera.xiugao.utils.RxUtils;
import com.privera.xiugao.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;

/**
 * Lets the user pick a video from the phone's gallery, crops and scales it to the import settings
 * with ffmpeg and opens the publish screen with the result.
 */
public class MediaActivity extends AppCompatActivity {

    public static final String EXTRA_PARAM = "edit_input_param";

    private static final int REQUEST_PICK_VIDEO = 1;
    /** Width of the imported video, the editor's 720P. */
    private static final int OUTPUT_WIDTH = 720;
    /** Height over width of ratio modes 0 to 2: 3:4, 1:1 and 9:16; mode 3 keeps the source's. */
    private static final float[] RATIO_HEIGHTS = {4f / 3, 1f, 16f / 9};

    private AlivcEditInputParam mParam;
    private TextView mStatusText;
    private ProgressBar mProgressBar;

    public static void startImport(Context context, AlivcEditInputParam param) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra(EXTRA_PARAM, param);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        mParam = (AlivcEditInputParam) getIntent().getSerializableExtra(EXTRA_PARAM);
        mStatusText = (TextView) findViewById(R.id.import_status);
        mProgressBar = (ProgressBar) findViewById(R.id.import_progress);
        // Only on first creation. After a re-creation the gallery result still arrives, so picking
        // again would open a second gallery.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            startActivityForResult(pick, REQUEST_PICK_VIDEO);
        }
    }

    /**
     * Leaving the gallery without a video leaves this screen too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_VIDEO) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        final Uri uri = data.getData();
        mStatusText.setText("视频处理中…");
        // importVideo blocks, so it runs inside the Observable under applySchedulers rather than
        // directly here.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return importVideo(uri);
            }
        }).compose(RxUtils.<String>applySchedulers()).subscribe(new Action1<String>() {
            @Override
            public void call(String path) {
                Intent intent = new Intent(MediaActivity.this, PublishActivity.class);
                intent.putExtra(PublishActivity.EXTRA_VIDEO_PATH, path);
                intent.putExtra(PublishActivity.EXTRA_COMPOSED, true);
                startActivity(intent);
                // This screen finishes after starting publish, so going back from publish does not
                // return here.
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                ToastUtils.showToast(MediaActivity.this, "视频处理失败");
                // A failed import also closes the screen after the toast.
                finish();
            }
        });
    }

    /**
     * Copies the picked video out of its content provider, since ffmpeg reads files only, then
     * encodes it with the param's frame rate, GOP and quality (CRF 18 for SSD up to 43 for EPD).
     * A file without a picture, such as a sound, is refused. Blocks; returns the new file's path.
     */
    private String importVideo(Uri uri) throws IOException {
        File dir = StorageUtils.getCacheDirectory(this);
        long time = System.currentTimeMillis();
        // The shared timestamp keeps each import's source and output names apart from other
        // imports.
        File source = new File(dir, "import_source_" + time);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(source)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        File output = new File(dir, "import_" + time + ".mp4");
        // An array so the anonymous callback can write to it. It is read after execute returns,
        // which relies on onEnd having run by then.
        final int[] result = new int[1];
        // "-map 0:v:0" requires a first video stream and fails without one. "0:a?" takes audio
        // only if present, so silent videos still pass. CRF is 18 + 5 × quality ordinal, e.g.
        // ordinal 2 gives 28.
        FFmpegKit.execute(new String[]{"ffmpeg", "-i", source.getPath(), "-map", "0:v:0", "-map", "0:a?", "-vf", videoFilter(),
                "-r", String.valueOf(mParam.getFrameRate()), "-g", String.valueOf(mParam.getGop()),
                "-c:v", "libx264", "-crf", String.valueOf(18 + 5 * mParam.getVideoQuality().ordinal()),
                "-pix_fmt", "yuv420p", "-c:a", "aac", output.getPath()}, new FFmpegKit.KitInterface() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(final int progress) {
                // Progress comes off the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onEnd(int code) {
                result[0] = code;
            }
        });
        // The copied source is deleted once ffmpeg is done, whatever the result.
        source.delete();
        // A non-zero exit code becomes an IOException, which reaches the subscriber's error path.
        if (result[0] != 0) {
            throw new IOException("ffmpeg ended with " + result[0]);
        }
        return output.getPath();
    }

    /**
     * Scales to OUTPUT_WIDTH at the param's ratio: FILL covers the frame and crops what is over,
     * SCALE fits the whole picture and pads it with black.
     */
    private String videoFilter() {
        int ratio = mParam.getRatio();
        // Ratios outside 0 to 2, such as 3, keep the source aspect. Width is 720, and -2 gives the
        // matching height rounded to an even number.
        if (ratio < 0 || ratio >= RATIO_HEIGHTS.length) {
            return "scale=" + OUTPUT_WIDTH + ":-2,setsar=1";
        }
        // The height is rounded to an even number for yuv420p. For example, 720 × 16/9 = 1280,
        // halved to 640, then doubled back to 1280.
        String size = OUTPUT_WIDTH + ":" + Math.round(OUTPUT_WIDTH * RATIO_HEIGHTS[ratio] / 2) * 2;
        if (mParam.getScaleMode() == VideoDisplayMode.FILL) {
            // The picture is scaled until it covers the frame, and the overflow is cropped away
            // centered. setsar=1 keeps the pixels square.
            return "scale=" + size + ":force_original_aspect_ratio=increase,crop=" + size + ",setsar=1";
        }
        // The picture is scaled until it fits inside the frame. (ow-iw)/2 and (oh-ih)/2 center it
        // in the black padding.
        return "scale=" + size + ":force_original_aspect_ratio=decrease,pad=" + size + ":(ow-iw)/2:(oh-ih)/2,setsar=1";
    }
}
