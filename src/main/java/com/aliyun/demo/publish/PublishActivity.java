/*
 * onCreate reads the video, cover, category, title and visibility from the intent. When no cover
 * is given, makeCover builds one and keeps both action buttons off until it succeeds. Publishing
 * runs through publish, which checks the title and the login, and then through upload, which hands
 * the video and cover to the VOD upload client with an STS token; success removes any draft of the
 * same video. Saving and removing drafts both rewrite the whole "draft" list built by readDrafts
 * without the current video, so saving again replaces that video's draft instead of adding a
 * second one.
 */
package com.aliyun.demo.publish;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.sdk.android.vod.upload.VODSVideoUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.demo.bean.Draft;
import com.aliyun.svideo.base.bean.User;
import com.aliyun.svideo.base.utils.FileUtils;
import com.aliyun.svideo.base.utils.SignUtils;
import com.aliyun.svideo.base.utils.UserManger;
import com.aliyun.svideo.sdk.internal.common.bitmap.BitmapCropper;
import com.google.gson.Gson;
import com.privera.xiugao.R;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.bean.StsToken;
import com.privera.xiugao.ui.LoginActivity;
import com.privera.xiugao.utils.ActivityUtils;
import com.privera.xiugao.utils.FFmpegKit;
import com.privera.xiugao.utils.RxUtils;
import com.privera.xiugao.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;

/**
 * Shows a finished video's cover and lets the user set its title and visibility, then uploads it
 * to the VOD service for the logged-in member, or keeps it in the drafts box. Every video it is
 * given is already one composed mp4 (recorded, imported or from a draft), so the composed extra
 * is always true.
 */
public class PublishActivity extends AppCompatActivity implements View.OnClickListener {

    /** Path of the video file; named after the editor project the vendor's screen takes. */
    public static final String EXTRA_VIDEO_PATH = "project_json_path";
    /** Path of the cover; without it the cover is made from the video's first frame. */
    public static final String EXTRA_THUMBNAIL = "svideo_thumbnail";
    /**
     * Optional extras for the title field, the visibility box (checked when absent) and a category
     * that is only carried into saved drafts.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IS_PUBLIC = "is_public";
    public static final String EXTRA_VIDEO_CATEGORY = "video_category";
    public static final String EXTRA_COMPOSED = "composed";

    /** The cover is the middle of the first frame, cut to this size (9:16). */
    private static final int COVER_WIDTH = 360;
    private static final int COVER_HEIGHT = 640;

    private String mVideoPath;
    /**
     * Set from the intent or, once makeCover succeeds, to the generated file; publish and
     * saveDraft both read it.
     */
    private String mThumbnailPath;
    private String mVideoCategory;

    private ImageView mCover;
    private EditText mTitleEdit;
    private CheckBox mPublicBox;
    private Button mPublishButton;
    private Button mSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        mCover = (ImageView) findViewById(R.id.cover);
        mTitleEdit = (EditText) findViewById(R.id.publish_title);
        mPublicBox = (CheckBox) findViewById(R.id.is_public);
        mPublishButton = (Button) findViewById(R.id.publish);
        mSaveButton = (Button) findViewById(R.id.save_draft);
        findViewById(R.id.back).setOnClickListener(this);
        mPublishButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);

        mVideoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        mThumbnailPath = getIntent().getStringExtra(EXTRA_THUMBNAIL);
        mVideoCategory = getIntent().getStringExtra(EXTRA_VIDEO_CATEGORY);
        mTitleEdit.setText(getIntent().getStringExtra(EXTRA_TITLE));
        // Visibility defaults to public when the extra is missing.
        mPublicBox.setChecked(getIntent().getBooleanExtra(EXTRA_IS_PUBLIC, true));
        if (mThumbnailPath != null) {
            // decodeFile returns null for a missing or unreadable file, which leaves the cover
            // view empty without stopping the screen.
            mCover.setImageBitmap(BitmapFactory.decodeFile(mThumbnailPath));
        } else {
            makeCover();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.publish) {
            publish();
        } else if (v.getId() == R.id.save_draft) {
            saveDraft();
        }
    }

    /**
     * Publishing and saving wait for the cover, and stay shut when it cannot be made.
     */
    private void makeCover() {
        // Buttons are disabled before the work starts, so neither publish nor saveDraft can run
        // while mThumbnailPath is still null.
        setBusy(true);
        // cutCover runs inside the Observable on the schedulers RxUtils supplies; its result or
        // its exception arrives in one of the two actions below.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return cutCover();
            }
        }).compose(RxUtils.<String>applySchedulers()).subscribe(new Action1<String>() {
            @Override
            public void call(String path) {
                // Only this success path re-enables the buttons.
                mThumbnailPath = path;
                mCover.setImageBitmap(BitmapFactory.decodeFile(path));
                setBusy(false);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                ToastUtils.showToast(PublishActivity.this, "封面生成失败");
            }
        });
    }

    /**
     * Takes the first frame with ffmpeg and cuts its middle to the cover ratio with BitmapCropper.
     * Blocks; returns the cover's path.
     */
    private String cutCover() throws IOException {
        File dir = StorageUtils.getCacheDirectory(this);
        // The frame and the cover share a timestamped base name, so each run writes new files and
        // does not overwrite an earlier cover.
        String name = "cover_" + System.currentTimeMillis();
        File frame = new File(dir, name + "_frame.jpg");
        // A one-element array lets the anonymous callback store the exit code where this method
        // can read it after execute returns; it starts at 0.
        final int[] result = new int[1];
        FFmpegKit.execute(new String[]{"ffmpeg", "-i", mVideoPath, "-frames:v", "1", frame.getPath()},
                new FFmpegKit.KitInterface() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onEnd(int code) {
                        result[0] = code;
                    }
                });
        // Any non-zero exit code becomes an IOException, which Rx delivers to makeCover's error
        // action.
        if (result[0] != 0) {
            throw new IOException("ffmpeg could not take a frame: " + result[0]);
        }
        // Only the frame's size is read here; its pixels are not decoded.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(frame.getPath(), bounds);
        // Width is the widest 9:16 box the frame can hold, and integer division rounds it down so
        // the crop stays inside the frame. A 1280x720 frame gives min(1280, 720*360/640 = 405) =
        // 405, height 405*640/360 = 720, left (1280-405)/2 = 437 and top 0. A 720x1280 frame is
        // already 9:16 and is used whole.
        int width = Math.min(bounds.outWidth, bounds.outHeight * COVER_WIDTH / COVER_HEIGHT);
        int height = width * COVER_HEIGHT / COVER_WIDTH;
        int left = (bounds.outWidth - width) / 2;
        int top = (bounds.outHeight - height) / 2;
        // The centred box is scaled to exactly 360x640 in ARGB_8888.
        Bitmap cover = new BitmapCropper().cropAndScaleFile(frame.getPath(),
                new Rect(left, top, left + width, top + height), COVER_WIDTH, COVER_HEIGHT, Bitmap.Config.ARGB_8888);
        // The full frame is only an intermediate and is removed once cropped; the return value of
        // delete is ignored.
        frame.delete();
        File coverFile = new File(dir, name + ".jpg");
        // try-with-resources closes the stream even when compress or the write throws; an
        // IOException then propagates to the caller.
        try (OutputStream out = new FileOutputStream(coverFile)) {
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return coverFile.getPath();
    }

    /**
     * Toggles both action buttons together; the back button is never disabled here.
     */
    private void setBusy(boolean busy) {
        mPublishButton.setEnabled(!busy);
        mSaveButton.setEnabled(!busy);
    }

    /**
     * Fetches an STS token from getSecurityToken and uploads the video and cover with it. The
     * member and the visibility go with the upload in UserData's Extend, from where the backend
     * adds the video to the member's videos.
     */
    private void publish() {
        // The title is trimmed, so a title of only spaces counts as empty and stops publishing.
        final String title = mTitleEdit.getText().toString().trim();
        if (title.isEmpty()) {
            ToastUtils.showToast(this, "请输入标题");
            return;
        }
        final User user = UserManger.getInstance().user;
        // Without a logged-in member the login screen opens and nothing is uploaded; the buttons
        // stay enabled.
        if (user == null) {
            ActivityUtils.from(this).to(LoginActivity.class).defaultAnimate().go();
            return;
        }
        // From here the buttons stay disabled until onPublishFailed runs or a successful upload
        // finishes the screen.
        setBusy(true);
        mPublishButton.setText("发布中…");
        // The first two values of the sign array become the two arguments of getStsToken.
        String[] sign = SignUtils.getSign();
        Api.getInstance().getService().getStsToken(sign[0], sign[1])
                .compose(RxUtils.<StsToken>applySchedulers())
                .subscribe(new Action1<StsToken>() {
                    @Override
                    public void call(StsToken token) {
                        // user is final, so the callback reads the member captured when publish
                        // started.
                        upload(token, title, user.id);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // Every failure while fetching the token shows the same message and
                        // re-enables the buttons.
                        onPublishFailed("网络错误");
                    }
                });
    }

    private void upload(StsToken token, String title, String memberId) {
        // With member "42" and the box checked, UserData becomes
        // {"Extend":{"member_id":"42","is_show":1}}; HashMap may order the two keys either way.
        Map<String, Object> extend = new HashMap<>();
        extend.put("member_id", memberId);
        extend.put("is_show", mPublicBox.isChecked() ? 1 : 0);
        SvideoInfo info = new SvideoInfo();
        info.setTitle(title);
        info.setUserData(new Gson().toJson(Collections.singletonMap("Extend", extend)));
        // The temporary key id, secret and security token from the STS response authorize the
        // upload, and mThumbnailPath is sent as the video's image.
        VodSessionCreateInfo session = new VodSessionCreateInfo.Builder()
                .setVideoPath(mVideoPath)
                .setImagePath(mThumbnailPath)
                .setAccessKeyId(token.AccessKeyId)
                .setAccessKeySecret(token.AccessKeySecret)
                .setSecurityToken(token.SecurityToken)
                .setSvideoInfo(info)
                .build();
        new VODSVideoUploadClientImpl(getApplicationContext()).uploadWithVideoAndImg(session,
                new VODSVideoUploadCallback() {
                    @Override
                    public void onUploadSucceed(String videoId, String imageUrl) {
                        // Views are touched and the activity is finished only through
                        // runOnUiThread, whatever thread the upload client calls back on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removing any draft of this video before finishing keeps a
                                // published video out of the drafts box.
                                removeDraft();
                                ToastUtils.showToast(PublishActivity.this, "发布成功");
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onUploadFailed(String code, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPublishFailed(message);
                            }
                        });
                    }
                });
    }

    /**
     * Restores the publish label that publish changed and re-enables both buttons so the user can
     * try again.
     */
    private void onPublishFailed(String message) {
        ToastUtils.showToast(this, "发布失败：" + message);
        mPublishButton.setText("发布");
        setBusy(false);
    }

    /**
     * Keeps the video in the drafts box, newest first, in place of an earlier draft of the same
     * video.
     */
    private void saveDraft() {
        // readDrafts already leaves out any draft of this video, so adding the new one replaces it
        // instead of adding a second.
        List<Draft> drafts = readDrafts();
        Draft draft = new Draft();
        // Unlike publish, saving accepts an empty title.
        draft.title = mTitleEdit.getText().toString().trim();
        draft.thumbnailPath = mThumbnailPath;
        draft.videoPath = mVideoPath;
        draft.isPublic = mPublicBox.isChecked();
        draft.videoCategory = mVideoCategory;
        // Inserting at index 0 keeps the list newest first.
        drafts.add(0, draft);
        // If the write fails, the screen stays open so the user can save again or publish.
        if (FileUtils.writeBaseDataToFile("draft", drafts)) {
            ToastUtils.showToast(this, "已保存到草稿箱");
            finish();
        } else {
            ToastUtils.showToast(this, "保存失败");
        }
    }

    /**
     * A published draft leaves the drafts box.
     */
    private void removeDraft() {
        // Rewrites the list as readDrafts returns it, without this video; whether the write
        // succeeded is not checked.
        FileUtils.writeBaseDataToFile("draft", readDrafts());
    }

    /**
     * The drafts, leaving out any of this video.
     */
    @SuppressWarnings("unchecked")
    private List<Draft> readDrafts() {
        // The stored object is cast unchecked to a list of Draft; a null result yields an empty
        // list.
        List<Draft> drafts = (List<Draft>) FileUtils.readBaseDataFromFile("draft");
        List<Draft> others = new ArrayList<>();
        if (drafts != null) {
            for (Draft draft : drafts) {
                // Drafts are matched by exact video path string, and a draft is kept only when its
                // path differs.
                if (!draft.videoPath.equals(mVideoPath)) {
                    others.add(draft);
                }
            }
        }
        // This is always a new ArrayList, so callers can add to it without changing what was read.
        return others;
    }
}
