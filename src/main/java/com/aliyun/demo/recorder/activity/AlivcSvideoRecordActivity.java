/*
 * onCreate turns an AliyunSnapVideoParam into recorder settings, onResume opens the camera and
 * onPause closes it, and the preview is drawn once both the camera and the preview surface exist.
 * Three flags track state: mRecording while a clip records, mClipPending from stop until
 * onComplete, and mJoining from finishRecording until onFinish or an error. isIdle requires all
 * three to be false, and updateViews derives each button's enabled state from the flags and from
 * the clip manager's duration and part count. Recorder events arrive through the RecordCallback
 * methods and camera events through the StateCallback ones.
 */
package com.aliyun.demo.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.common.utils.StorageUtils;
import com.aliyun.demo.publish.PublishActivity;
import com.aliyun.svideo.sdk.external.recorder.AliyunIClipManager;
import com.aliyun.svideo.sdk.external.recorder.AliyunIRecorder;
import com.aliyun.svideo.sdk.external.recorder.AliyunRecorderCreator;
import com.aliyun.svideo.sdk.external.recorder.RecordCallback;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.privera.xiugao.R;
import com.privera.xiugao.utils.ToastUtils;
import com.qu.preview.AliyunCameraDevice;
import com.qu.preview.AliyunCameraDevice1;
import com.qu.preview.AliyunCameraManager;
import com.qu.preview.AliyunCameraManager1;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/**
 * Records a short video with the camera, using the settings it is started with. The record button
 * starts and stops clips, 删除 drops the last clip, and 下一步 (from the minimum duration on; at
 * the maximum the recording ends and goes on by itself) joins the clips into one video and opens
 * the publish screen with it.
 */
public class AlivcSvideoRecordActivity extends AppCompatActivity implements View.OnClickListener,
        SurfaceHolder.Callback, AliyunCameraDevice.StateCallback, RecordCallback {

    /**
     * Keys written by startRecord; onCreate reads the param back as a Serializable.
     */
    public static final String EXTRA_PARAM = "snap_video_param";
    public static final String EXTRA_ENTRANCE = "entrance";

    private static final String TAG = "AlivcSvideoRecord";
    /** Video widths of resolution modes 0 to 3: 360P, 480P, 540P and 720P. */
    private static final int[] RESOLUTION_WIDTHS = {360, 480, 540, 720};
    /** Height over width of ratio modes 0 to 2: 3:4, 1:1 and 9:16. */
    private static final float[] RATIO_HEIGHTS = {4f / 3, 1f, 16f / 9};
    /** Labels of the flash button, by FlashType order. */
    private static final String[] FLASH_LABELS = {"闪光灯 开", "闪光灯 关", "闪光灯 自动", "闪光灯 常亮"};

    private AliyunSnapVideoParam mParam;
    private AliyunIRecorder mRecorder;
    private AliyunIClipManager mClipManager;
    /**
     * The device this manager opens is handed back through onOpened.
     */
    private final AliyunCameraManager mCameraManager = new AliyunCameraManager1();
    /**
     * Null until onOpened and again after closeCamera; applyFlash and startPreview do nothing
     * while it is null.
     */
    private AliyunCameraDevice1 mCameraDevice;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; the preview starts only when this and
     * the camera are both present.
     */
    private SurfaceHolder mPreviewHolder;
    private CameraType mCameraType;
    private FlashType mFlashType;
    private boolean mBeautyOn;
    /** Index into the param's filter list, whose entries are filter folders or null for none. */
    private int mFilterIndex;
    /**
     * True from startRecording until stopClip, onComplete or a recorder error.
     */
    private boolean mRecording;
    /** A clip has been stopped and is being written. */
    private boolean mClipPending;
    /** The clips are being joined. */
    private boolean mJoining;

    private TextView mRecordButton;
    private TextView mDeleteButton;
    private TextView mNextButton;
    private TextView mFlashButton;
    private TextView mBeautyButton;
    private TextView mFilterButton;
    private TextView mDurationText;
    private ProgressBar mProgressBar;

    /**
     * entrance names the flow the recording belongs to, e.g. "svideo".
     */
    public static void startRecord(Context context, AliyunSnapVideoParam param, String entrance) {
        Intent intent = new Intent(context, AlivcSvideoRecordActivity.class);
        intent.putExtra(EXTRA_PARAM, param);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // The param must be present, because every setting below is read from it.
        mParam = (AliyunSnapVideoParam) getIntent().getSerializableExtra(EXTRA_PARAM);
        mRecordButton = (TextView) findViewById(R.id.record);
        mDeleteButton = (TextView) findViewById(R.id.delete);
        mNextButton = (TextView) findViewById(R.id.next);
        mFlashButton = (TextView) findViewById(R.id.flash);
        mBeautyButton = (TextView) findViewById(R.id.beauty);
        mFilterButton = (TextView) findViewById(R.id.filter);
        mDurationText = (TextView) findViewById(R.id.record_duration);
        mProgressBar = (ProgressBar) findViewById(R.id.record_progress);
        for (int id : new int[]{R.id.back, R.id.switch_camera, R.id.flash, R.id.beauty, R.id.filter, R.id.record,
                R.id.delete, R.id.next}) {
            findViewById(id).setOnClickListener(this);
        }
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);

        mCameraType = mParam.getCameraType();
        mFlashType = mParam.getFlashType();
        mBeautyOn = mParam.isBeautyStatus();
        int width = RESOLUTION_WIDTHS[mParam.getResolutionMode()];
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setVideoWidth(width);
        // The height is width times the ratio, rounded to an even number. At width 480 and 16:9
        // this gives 853.3; half of that rounds to 427, so the height is 854. At width 540 and 3:4
        // it gives exactly 720.
        mediaInfo.setVideoHeight(Math.round(width * RATIO_HEIGHTS[mParam.getRatioMode()] / 2) * 2);
        mediaInfo.setFps(mParam.getFrameRate());
        mediaInfo.setVideoCodec(mParam.getVideoCodec());
        mRecorder = AliyunRecorderCreator.getRecorderInstance(this);
        mRecorder.setMediaInfo(mediaInfo);
        mRecorder.setGop(mParam.getGop());
        mRecorder.setVideoBitrate(mParam.getVideoBitrate());
        mRecorder.setVideoQuality(mParam.getVideoQuality());
        mRecorder.setBeautyLevel(mParam.getBeautyLevel());
        mRecorder.setBeautyStatus(mBeautyOn);
        // Each screen gets a new timestamped output path in the cache directory.
        mRecorder.setOutputPath(new File(StorageUtils.getCacheDirectory(this),
                "record_" + System.currentTimeMillis() + ".mp4").getPath());
        mRecorder.setRecordCallback(this);
        mClipManager = mRecorder.getClipManager();
        // The clip manager and the progress bar share the same maximum, in the unit of
        // getDuration, which showDuration treats as milliseconds.
        mClipManager.setMaxDuration(mParam.getMaxDuration());
        mProgressBar.setMax(mParam.getMaxDuration());
        // The label follows the param's initial flash type; the mode itself reaches the camera in
        // onOpened.
        mFlashButton.setText(FLASH_LABELS[mFlashType.ordinal()]);
        // Starts on the first entry of the filter list, if there is one.
        selectFilter(0);
        updateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera arrives later in onOpened, or a failure arrives in the camera onError.
        mCameraManager.openCamera(mCameraType, this, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A clip in progress is stopped before the camera closes, and its onComplete then clears
        // mClipPending.
        if (mRecording) {
            stopClip();
        }
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRecorder.destroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.switch_camera) {
            // Switching is ignored while a clip records, and the new camera has no device until
            // its onOpened.
            if (!mRecording) {
                mCameraType = mCameraType == CameraType.FRONT ? CameraType.BACK : CameraType.FRONT;
                closeCamera();
                mCameraManager.openCamera(mCameraType, this, null);
            }
        } else if (id == R.id.flash) {
            // Cycles through FlashType in order and wraps from the last constant back to the
            // first. This also works with no camera open, because onOpened applies the mode later.
            mFlashType = FlashType.values()[(mFlashType.ordinal() + 1) % FlashType.values().length];
            mFlashButton.setText(FLASH_LABELS[mFlashType.ordinal()]);
            applyFlash();
        } else if (id == R.id.beauty) {
            mBeautyOn = !mBeautyOn;
            // Beauty can be toggled at any time, including while recording.
            mRecorder.setBeautyStatus(mBeautyOn);
            updateViews();
        } else if (id == R.id.filter) {
            // selectFilter wraps the index, so repeated taps cycle through the list.
            selectFilter(mFilterIndex + 1);
        } else if (id == R.id.record) {
            if (mRecording) {
                stopClip();
            } else if (canRecord()) {
                mRecording = true;
                mRecorder.startRecording();
                updateViews();
            }
        } else if (id == R.id.delete) {
            // Drops the last clip only while idle and only if one exists, then refreshes the
            // duration and the buttons.
            if (isIdle() && mClipManager.getPartCount() > 0) {
                mClipManager.deletePart();
                updateViews();
            }
        } else if (id == R.id.next) {
            // Joining needs the total of all clips to reach the minimum; with a minimum of 2000,
            // clips of 1200 and 900 (2100) pass.
            if (isIdle() && mClipManager.getDuration() >= mParam.getMinDuration()) {
                join();
            }
        }
    }

    /**
     * mClipPending is set before stopRecording, which reports a clip too short to keep at once.
     */
    private void stopClip() {
        mRecording = false;
        mClipPending = true;
        mRecorder.stopRecording();
        updateViews();
    }

    private void join() {
        mJoining = true;
        // The joined video arrives in onFinish; until then mJoining keeps record, delete and next
        // disabled.
        mRecorder.finishRecording();
        updateViews();
    }

    private boolean isIdle() {
        return !mRecording && !mClipPending && !mJoining;
    }

    /**
     * Without clips (isNeedClip false) the video is one clip, so a second is not allowed.
     */
    private boolean canRecord() {
        // Recording needs the idle state and a total duration still below the maximum.
        return isIdle() && mClipManager.getDuration() < mParam.getMaxDuration()
                && (mParam.isNeedClip() || mClipManager.getPartCount() == 0);
    }

    private void updateViews() {
        showDuration(mClipManager.getDuration());
        mRecordButton.setText(mRecording ? "停止" : "录制");
        // Stays enabled while recording so the same button can stop the clip.
        mRecordButton.setEnabled(mRecording || canRecord());
        mDeleteButton.setEnabled(isIdle() && mClipManager.getPartCount() > 0);
        mNextButton.setEnabled(isIdle() && mClipManager.getDuration() >= mParam.getMinDuration());
        mBeautyButton.setText(mBeautyOn ? "美颜 开" : "美颜 关");
    }

    private void showDuration(long duration) {
        mProgressBar.setProgress((int) duration);
        // Converts milliseconds to seconds with one decimal, so 12345 shows as 12.3秒.
        mDurationText.setText(String.format(Locale.CHINA, "%.1f秒", duration / 1000f));
    }

    /**
     * Applies the filter at this index of the param's list, counting round; without a list there
     * is no filter.
     */
    private void selectFilter(int index) {
        String[] filters = mParam.getFilterList();
        // With no list, mFilterIndex keeps its value and no filter is applied.
        if (filters == null || filters.length == 0) {
            mFilterButton.setText(filterName(null));
            return;
        }
        // Wraps around, so with three filters index 3 becomes 0.
        mFilterIndex = index % filters.length;
        mRecorder.applyFilter(filters[mFilterIndex]);
        mFilterButton.setText(filterName(filters[mFilterIndex]));
    }

    /**
     * The "name" in the filter folder's config.json; 原画 for no filter.
     */
    private static String filterName(String filterPath) {
        if (filterPath == null) {
            return "原画";
        }
        try {
            // Reads the whole config.json as UTF-8 on the calling thread and takes its name field.
            return new JSONObject(new String(Files.readAllBytes(new File(filterPath, "config.json").toPath()),
                    StandardCharsets.UTF_8)).getString("name");
        } catch (IOException | JSONException e) {
            // A missing or unreadable file, or JSON without a name, falls back to the folder's own
            // name.
            return new File(filterPath).getName();
        }
    }

    @Override
    public void onProgress(long duration) {
        // Moves the progress bar and the time text while a clip records, without changing the
        // button states.
        showDuration(duration);
    }

    /**
     * A clip that reaches the maximum duration ends the recording.
     */
    @Override
    public void onComplete(boolean validClip, long clipDuration) {
        // Clears both flags whether or not the clip was kept; validClip is not consulted.
        mRecording = false;
        mClipPending = false;
        updateViews();
        // A total at or over the maximum joins the clips without waiting for 下一步.
        if (mClipManager.getDuration() >= mParam.getMaxDuration()) {
            join();
        }
    }

    @Override
    public void onFinish(String outputPath) {
        // Hands the joined file to the publish screen and finishes, so onDestroy then releases the
        // recorder.
        Intent intent = new Intent(this, PublishActivity.class);
        intent.putExtra(PublishActivity.EXTRA_VIDEO_PATH, outputPath);
        intent.putExtra(PublishActivity.EXTRA_COMPOSED, true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(int errorCode) {
        Log.e(TAG, "record error " + errorCode);
        ToastUtils.showToast(this, "录制失败");
        // Clearing all three flags returns the screen to idle, so the user can record, delete or
        // join again.
        mRecording = false;
        mClipPending = false;
        mJoining = false;
        updateViews();
    }

    @Override
    public void onOpened(AliyunCameraDevice device) {
        // A camera that opens after the screen has started finishing is closed at once instead of
        // being kept.
        if (isFinishing()) {
            device.close();
            return;
        }
        // The cast relies on the device being an AliyunCameraDevice1, whose getCamera supplies the
        // Camera used for flash and preview.
        mCameraDevice = (AliyunCameraDevice1) device;
        // Flash is reapplied to each newly opened camera, because it may have been chosen while no
        // camera or a different camera was open.
        applyFlash();
        startPreview();
    }

    @Override
    public void onError(AliyunCameraDevice device, int error) {
        // Only logs and shows a toast; mCameraDevice stays null, so preview and flash stay off.
        Log.e(TAG, "camera error " + error);
        ToastUtils.showToast(this, "无法打开摄像头");
    }

    /**
     * Sets the flash mode on the camera when it has that mode; front cameras usually have none.
     */
    private void applyFlash() {
        if (mCameraDevice == null) {
            return;
        }
        Camera camera = mCameraDevice.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        // The enum name in lower case must equal one of Camera's flash mode strings; any other
        // name, or a camera that lists no modes, leaves the setting unchanged.
        String mode = mFlashType.name().toLowerCase(Locale.US);
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private void startPreview() {
        // Called from both onOpened and surfaceCreated because the camera and the surface become
        // ready in either order, so the later of the two starts the preview.
        if (mCameraDevice == null || mPreviewHolder == null) {
            return;
        }
        try {
            mCameraDevice.getCamera().setPreviewDisplay(mPreviewHolder);
            mCameraDevice.getCamera().startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    private void closeCamera() {
        if (mCameraDevice != null) {
            mCameraDevice.close();
            // Set to null so that later flash and preview calls skip the closed device.
            mCameraDevice = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mPreviewHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCameraDevice != null) {
            // Stops drawing into the surface before it goes away; the camera itself stays open
            // until onPause.
            mCameraDevice.getCamera().stopPreview();
        }
        mPreviewHolder = null;
    }
}
