/*
 * Hosts the three-tab home screen and the entry points to short-video recording and editing.
 * onCreate gives the tab fragments and radio group to TabManager and starts CopyAssetsTask. The
 * record button stays disabled until that task copies the filter assets and setAssetPath fills
 * mEffDirs, which the recorder then receives as its filter list. Login-gated tabs start
 * LoginActivity with codes 201 or 301, and onActivityResult routes results by the hundreds digit
 * of the code. Runtime permissions are rechecked on each resume while isRequireCheck is true; a
 * refusal clears that flag and shows a dialog offering settings or quit.
 */
package com.privera.xiugao.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.OnClick;

import com.aliyun.common.utils.StorageUtils;
import com.aliyun.demo.MediaActivity;
import com.aliyun.demo.bean.AlivcEditInputParam;
import com.aliyun.demo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.demo.recorder.util.Common;
import com.aliyun.svideo.base.utils.FileUtils;
import com.aliyun.svideo.base.utils.UserManger;
import com.aliyun.svideo.common.utils.PermissionUtils;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.privera.xiugao.R;
import com.privera.xiugao.constants.LittleVideoParamConfig;
import com.privera.xiugao.lib.BaseActivity;
import com.privera.xiugao.utils.ActivityUtils;
import com.privera.xiugao.utils.PermissionsChecker;
import com.privera.xiugao.utils.TabManager;
import com.privera.xiugao.utils.Utils;
import com.privera.xiugao.widget.ClickRadioButtion;
import com.privera.xiugao.widget.MenuDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Tab fragments in order: 0 home, 1 news, 2 me. onActivityResult maps page p to index p-1, and
     * the home radio click casts index 0 to TabHomeFragment, so the order must not change.
     */
    private List<Fragment> fragments = new ArrayList<>();
    @Bind(R.id.radio1)
    ClickRadioButtion homeRadio;
    @Bind(R.id.tabs_radio_group)
    RadioGroup mRadioGroup;
    @Bind(R.id.record_video)
    ImageButton mStartRecord;

    /**
     * onResume requests all five permissions at once, but only when lacksPermissions reports at
     * least one of them missing.
     */
    String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,Manifest.permission.RECORD_AUDIO,
    Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Any request code other than this one that reaches onRequestPermissionsResult is handled as a
     * refusal.
     */
    private final int PERMISSION_REQUEST_CODE = 0;
    private PermissionsChecker mPermissionsChecker;
    /**
     * Cleared after a refusal. While it is false, onResume skips the check and calls
     * FileUtils.initSDCard directly. Only a later full grant sets it back to true.
     */
    private boolean isRequireCheck;//是否需要系统权限检测

    private TabManager mTabManager;
    private MenuDialog mMenuDialog;
    /**
     * Filter paths for the recorder, with an empty first entry. It stays null until setAssetPath
     * finds at least one filter, and it is written on a background thread.
     */
    private String[] mEffDirs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On API 23+ the second call replaces the first and adds the light-status-bar flag, which
        // draws dark status icons over the transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        mPermissionsChecker = new PermissionsChecker(this);
        isRequireCheck = true;

        fragments.add(new TabHomeFragment());
        fragments.add(new TabNewsFragment());
        fragments.add(new TabMeFragment());
        // TabManager swaps these fragments into R.id.content as mRadioGroup's checked button
        // changes. This needs mRadioGroup to be non-null once setContentView returns.
        mTabManager = new TabManager(this, this, fragments, R.id.content, mRadioGroup);
        mTabManager.setOnRadioGroupCheckedChangedListener(new TabManager.OnRadioGroupCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                // radio4 and radio3 need a logged-in user. Without one, LoginActivity opens with
                // code 301 or 201, whose hundreds digit onActivityResult uses to pick the tab.
                // With a user, the tab is selected through changeTab(2) or changeTab(1).
                if (checkedId == R.id.radio4) {
                    if (UserManger.getInstance().user == null) {
                        ActivityUtils.from(MainActivity.this)
                                .to(LoginActivity.class)
                                .requestCode(301)
                                .go();
                    } else {
                        changeTab(2);
                    }
                } else if (checkedId == R.id.radio3) {
                    if (UserManger.getInstance().user == null) {
                        ActivityUtils.from(MainActivity.this)
                                .to(LoginActivity.class)
                                .requestCode(201)
                                .go();
                    } else {
                        changeTab(1);
                    }
                }
                // This runs on every tab change, not just the gated ones. The me tab (radio4)
                // clears only the light-status-bar bit so the icons turn light; every other tab
                // restores the full flag set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int uiFlags = getWindow().getDecorView().getSystemUiVisibility();

                    if (checkedId == R.id.radio4) {
                        getWindow().getDecorView().setSystemUiVisibility(uiFlags & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                        Utils.setMIUIStatusBarColor(MainActivity.this, false);
                    } else {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        Utils.setMIUIStatusBarColor(MainActivity.this, true);
                    }
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
            }
        });
        // A click on the already visible home button reloads the home feed. The cast relies on
        // index 0 being TabHomeFragment.
        homeRadio.setOnRadioClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabHomeFragment) fragments.get(0)).loadHome();
            }
        });

        // 从assets目录拷贝滤镜到存储空间
        // Disables the record button until the copy task has copied and listed the filters.
        copyAssets();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs only on API 23+ and while isRequireCheck is true. A missing permission
        // starts a request, and onRequestPermissionsResult then calls initSDCard on a grant.
        // Because this runs on every resume, initSDCard may run more than once, for example after
        // returning from the settings screen.
        if (isRequireCheck && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            } else {
                FileUtils.initSDCard(this);
            }
        }else {
            FileUtils.initSDCard(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode + "," + resultCode);
        // The hundreds digit picks the page: 201 gives 2 (news, fragment 1), 301 gives 3 (me,
        // fragment 2), and 402 gives 4.
        int page = requestCode / 100;
        switch (page) {
            case 2:
                // Only a successful login moves to the requested tab. The result is then also
                // forwarded to that tab's fragment below.
                if (requestCode == 201 && resultCode == RESULT_OK) {
                    changeTab(1);
                }
                break;
            case 3:
                if (requestCode == 301 && resultCode == RESULT_OK) {
                    changeTab(2);
                }
                break;
        }

        // Codes below 100 give page 0 and index -1, which throws. Of 400 and up only the me tab's
        // browser (402) is forwarded, and only on RESULT_OK, so a page left without a result keeps
        // the tab open.
        if (page < 4)
            fragments.get(page - 1).onActivityResult(requestCode, resultCode, data);
        else if (requestCode == 402 && resultCode == RESULT_OK)
            fragments.get(2).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * order indexes the radio group's children, not the fragment list. An out-of-range order makes
     * getChildAt return null, so the call throws.
     */
    public void changeTab(int order) {
        mRadioGroup.check(mRadioGroup.getChildAt(order).getId());
    }

    /**
     * 录制短视频
     */
    @OnClick(R.id.record_video)
    public void recordVideo() {
        // A logged-in user gets the menu dialog, which is built on the first click and then
        // reused. Anyone else is sent to LoginActivity with no request code.
        if (UserManger.getInstance().user != null) {
            if (mMenuDialog == null) {
                initMenuDialog();
            }
            mMenuDialog.show();
        } else
            ActivityUtils.from(this).to(LoginActivity.class).defaultAnimate().go();
    }

    private void initMenuDialog() {
        mMenuDialog = new MenuDialog(this);
        mMenuDialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
            @Override
            public void onEditorClick() {
                // The editor entry needs API 18 (JELLY_BEAN_MR2); older devices only see a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    jumpToEditor();
                } else {
                    ToastUtils.show(MainActivity.this,getResources().getString(R.string.alivc_little_main_not_support_edit));
                }
            }

            // The recorder limits total length to 29*1000 = 29000 ms and requires at least 15000
            // ms, with a 3000 ms minimum crop. mEffDirs is read at click time; it may still be
            // null if the copy found no filters.
            @Override
            public void onRecorderClick() {

                //视频参数设置
                AliyunSnapVideoParam snapParam = new AliyunSnapVideoParam.Builder()
                .setResolutionMode(1)
                .setRatioMode(2)
                .setRecordMode(2)
                .setFilterList(mEffDirs)
                .setBeautyLevel(80)
                .setBeautyStatus(false)
                .setCameraType(CameraType.FRONT)
                .setFlashType(FlashType.ON)
                .setNeedClip(true) //设置是否需要支持片段录制
                .setMaxDuration(29*1000) //设置总时长
                .setMinDuration(15*1000) //设置最小时长
                .setVideoQuality(VideoQuality.HD)
                .setGop(5)
                .setVideoBitrate(2000)//视频码率
                .setVideoCodec(VideoCodecs.H264_HARDWARE)
                .setMinVideoDuration(15*1000)
                .setMaxVideoDuration(29*1000) //合成的最长视频总时长
                .setMinCropDuration(3000) // 裁剪的最小时长
                .setFrameRate(25)
                .setCropMode(VideoDisplayMode.SCALE)
                .build();
                AlivcSvideoRecordActivity.startRecord(MainActivity.this, snapParam, "svideo");
            }
        });
    }

    /**
     * Only the two storage permissions are checked here. If either is missing, the method requests
     * them and returns, so the user must tap the editor entry again after granting.
     */
    private void jumpToEditor() {
        // Uses PERMISSION_REQUEST_CODE, so the result goes through onRequestPermissionsResult too.
        if (!PermissionUtils.checkPermissionsGroup(this, permission)) {
            PermissionUtils.requestPermissions(this, permission, PERMISSION_REQUEST_CODE);
            return;
        }
        // At a frame rate of 25, a GOP of 125 gives one keyframe every 125 / 25 = 5 seconds.
        AlivcEditInputParam editParam = new AlivcEditInputParam.Builder().setRatio(3) //设置裁剪比例
                .setScaleMode(LittleVideoParamConfig.Editor.VIDEO_SCALE) //设置缩放模式
                .setVideoQuality(LittleVideoParamConfig.Editor.VIDEO_QUALITY)// 设置视频质量
                .setFrameRate(25) //设置视频帧率
                .setGop(125) //帧间隔
                .build();
        MediaActivity.startImport(this, editParam);
    }

    /**
     * This instance field is initialised at construction, so it is set before jumpToEditor can run
     * even though it is declared below it.
     */
    String[] permission = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Kept so onDestroy can cancel any task that is still running.
     */
    private AsyncTask<Void, Void, Void> copyAssetsTask;
    private AsyncTask<Void, Void, Void> initAssetPathTask;

    /**
     * Holds the activity only weakly, so a pending task does not keep a destroyed activity alive.
     * It rebuilds mEffDirs off the UI thread and has no UI callback.
     */
    public static class AssetPathInitTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<MainActivity> weakReference;

        AssetPathInitTask(MainActivity mainActivity) {
            weakReference = new WeakReference<>(mainActivity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            MainActivity mainActivity = weakReference.get();
            if (mainActivity != null) {
                mainActivity.setAssetPath();
            }
            return null;
        }
    }

    /**
     * THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other AsyncTasks
     * on the default serial executor.
     */
    private void initAssetPath() {
        initAssetPathTask = new AssetPathInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Lists the filter folder under the cache directory. The prefix already ends in a separator,
     * so the joined path has a doubled one, which java.io.File normalises.
     */
    private void setAssetPath() {
        String sdCardDirPath = StorageUtils.getCacheDirectory(this).getAbsolutePath() +
                File.separator + "AliyunDemo" + File.separator;

        File effectFileDir = new File(sdCardDirPath + File.separator + "filter");

        // list returns null when the folder is missing or unreadable. Its entry order is not
        // guaranteed, so filter order can vary between devices.
        String[] list = effectFileDir.list();

        // Runs once the copy has finished; an empty or missing directory leaves mEffDirs null.
        if(list != null && list.length != 0) {
            // With two folders a and b, the result is [null, .../filter/a, .../filter/b], a length
            // of 3.
            mEffDirs = new String[list.length+1];
            mEffDirs[0] = null;  //第一项设置为空
            for (int i = 0, count = list.length; i < count; i++) {
                mEffDirs[i+1] = effectFileDir.getPath() + File.separator + list[i];
            }
        }
    }

    /**
     * 拷贝assets目录下的资源文件到SD
     */
    private void copyAssets() {
        // The button is disabled before the task starts, so the recorder cannot open before the
        // filters exist.
        mStartRecord.setEnabled(false);
        copyAssetsTask = new CopyAssetsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 资源拷贝完成之后录制点击才有效。
     */
    private void recordEnable() {
        mStartRecord.setEnabled(true);
    }

    /**
     * The constructor shows a spinner that cannot be cancelled, so the task must be created on the
     * UI thread, as copyAssets does from onCreate. The background step copies and then lists the
     * filters, and onPostExecute re-enables recording.
     */
    public static class CopyAssetsTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<MainActivity> weakReference;
        ProgressDialog progressBar;

        CopyAssetsTask(MainActivity mainActivity) {
            weakReference = new WeakReference<>(mainActivity);
            progressBar = new ProgressDialog(mainActivity);
            progressBar.setMessage("资源拷贝中....");
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.setCancelable(false);
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            MainActivity mainActivity = weakReference.get();
            if (mainActivity != null) {
                // Listing only after copyAll returns ensures that setAssetPath sees the copied
                // filter folders.
                Common.copyAll(mainActivity);
                mainActivity.setAssetPath();
            }
            return null;
        }

        /**
         * Runs on the UI thread; skipped if cancelled in onDestroy, where onCancelled dismisses the
         * dialog instead.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MainActivity mainActivity = weakReference.get();
            if (mainActivity != null) {
                mainActivity.recordEnable();
            }
            // The dialog is dismissed even when the activity has already been collected.
            progressBar.dismiss();
        }

        @Override
        protected void onCancelled() {
            progressBar.dismiss();
        }
    }

    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * shows the toast.
     */
    private long mExitTime;

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Presses at t and t+1500 ms finish the activity. A press at t+2500 ms shows the toast
            // again and restarts the window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                com.privera.xiugao.utils.ToastUtils.showToast(this, "再按一次退出程序", 2000);
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both onResume and jumpToEditor request with code 0, so either grant re-enables the check
        // and calls initSDCard. A granted editor request does not reopen the editor.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            FileUtils.initSDCard(this);
        } else {
            // Clearing the flag stops onResume from asking again on every resume after a refusal.
            isRequireCheck = false;
            showMissingPermissionDialog();
        }
    }

    /**
     * A single denied entry fails the whole set. An empty grantResults array passes and is handled
     * as a grant.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Quit finishes the activity. Settings opens this app's details page, where the user can grant
     * the permissions by hand.
     */
    public void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // ACTION_APPLICATION_DETAILS_SETTINGS expects a package: URI naming the app.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker and makes onCancelled run instead of onPostExecute,
        // which dismisses the progress dialog. Nulling the field drops the reference to the task.
        if (copyAssetsTask != null) {
            copyAssetsTask.cancel(true);
            copyAssetsTask = null;
        }

        if (initAssetPathTask != null) {
            initAssetPathTask.cancel(true);
            initAssetPathTask = null;
        }
    }
}
