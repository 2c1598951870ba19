/*
 * Hosts the web form for completing the user's profile and serves the page's image picker.
 * onShowFileChooser stores the page callback and offers album or camera; the image lands in
 * tempFile, startCrop hands it to a crop app that writes cropFile, and onActivityResult returns
 * the crop through the stored callback and also writes it into the page as base64. ALBUM, CAREMA
 * and CROP tell those results apart, and uploadMessageAboveL is the state they share. The
 * right_text button, or the page calling push, moves on to HobbiesActivity and closes this screen.
 */
package com.privera.xiugao.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.aliyun.svideo.base.utils.FileUtils;
import com.aliyun.svideo.base.utils.ImageUtils;
import com.privera.xiugao.R;
import com.privera.xiugao.lib.BaseActivity;
import com.privera.xiugao.utils.ActivityUtils;
import com.privera.xiugao.utils.Utils;

import java.io.File;

import wendu.dsbridge.DWebView;

/**
 * 完善用户信息
 */
public class CompleteUserinfoActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView titleTv;
    @Bind(R.id.right_text)
    TextView rightTv;
    @Bind(R.id.webview)
    DWebView mWebView;

    /**
     * Page callback pending between onShowFileChooser and the final result; it is set to null
     * after a value is delivered, and onActivityResult drops results while it is null.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so they must
     * stay distinct.
     */
    public final int ALBUM = 100;
    public final int CAREMA = 200;
    public final int CROP = 300;


    /**
     * tempFile holds the raw photo or the copied album image fed to the crop step; cropFile
     * receives the 200x200 crop output.
     */
    public File tempFile;
    public File cropFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        titleTv.setText("完善资料");
        rightTv.setText("下一步");


        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        mWebView.addJavascriptObject(new JsApi(), null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                Log.d(TAG, "onShowFileChooser: ----");

                final CharSequence[] items = {"相册", "拍照"};
                AlertDialog dialog = new AlertDialog.Builder(CompleteUserinfoActivity.this)
                        .setTitle("选择图片")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // 进入相册
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                                    startActivityForResult(intent, ALBUM);
                                } else if (which == 1) {
                                    // 启动相机
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // EXTRA_OUTPUT makes the camera app write the full photo to
                                    // tempFile instead of returning a thumbnail in the result
                                    // intent.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                    startActivityForResult(intent, CAREMA);
                                }
                            }
                        }).create();
                // Backing out of the dialog still answers the page with null, so the page is not
                // left waiting on its chooser.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        uploadMessageAboveL.onReceiveValue(null);
                        uploadMessageAboveL = null;
                    }
                });
                dialog.show();
                return true;
            }
        });
        mWebView.loadUrl("https://app.sample-portal.example/perfect_data");


        // cachePath is joined by plain concatenation, so it needs a trailing separator; both files
        // are set before any dialog tap can be handled, since onCreate finishes first.
        tempFile = new File(FileUtils.cachePath + "temp_pic.jpg");
        cropFile = new File(FileUtils.cachePath + "temp_crop_pic.jpg");

        Log.d(TAG, "onCreate: " + tempFile.getPath());


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With no pending page callback there is nothing to answer, so any result is dropped.
        if (uploadMessageAboveL == null) {
            return;
        }
        // Trace for a photo: the camera returns RESULT_OK with request 200, tempFile exists, so
        // the flow goes to startCrop; a missing file answers the page with null instead.
        if (resultCode == RESULT_OK && requestCode == CAREMA) {
            if (tempFile != null && tempFile.exists()) {
                startCrop(Uri.fromFile(tempFile));
            } else {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        } else if (resultCode == RESULT_OK && requestCode == ALBUM) {
            Log.d(TAG, "onActivityResult: " + data.getData());
            if (data.getData() != null) {
                if (!tempFile.exists()) {
                    FileUtils.makesureFileExist(tempFile);
                }
                // Copies the picked content URI into tempFile so the crop step works on a file
                // URI, as in the camera path.
                ImageUtils.convertContentURI(getContentResolver(), data.getData(), tempFile);
                //裁剪图片
                startCrop(Uri.fromFile(tempFile));
            }

        } else if (resultCode == RESULT_OK && requestCode == CROP) {
            if (cropFile.exists()) {
                Log.d(TAG, "onActivityResult 裁剪结果: " + cropFile.getPath());
                // The crop output goes back to the page's chooser, then the callback is cleared so
                // later results are dropped.
                uploadMessageAboveL.onReceiveValue(new Uri[]{Uri.fromFile(cropFile)});
                uploadMessageAboveL = null;
                String base64StringFromFile = Utils.getBase64StringFromFile(cropFile);
                // Also writes the cropped image as a base64 string into the page element with id
                // avatar, through a javascript: URL that calls the page's $ function.
                mWebView.loadUrl("javascript:(function(){$('#avatar').val( '" + base64StringFromFile + "');}())");

            }

        } else {
            // Any other outcome, such as a cancelled picker, answers the page with null.
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }

    }


    //裁剪图片
    private void startCrop(Uri uri) {
        // Implicit crop action, handled by whichever installed app answers it; its result comes
        // back under request code CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri outputUri = Uri.fromFile(cropFile);
        //添加读取的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");//设置Uri及类型
        intent.putExtra("crop", "true");//发送裁剪信号
        intent.putExtra("aspectX", 1);//X方向上的比例
        intent.putExtra("aspectY", 1);//Y方向上的比例
        intent.putExtra("outputX", 200);//裁剪区的宽
        intent.putExtra("outputY", 200);//裁剪区的高
        intent.putExtra("scale", true);//是否保留比例
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);//关闭人脸识别
        startActivityForResult(intent, CROP);
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }

    /**
     * Goes to HobbiesActivity and finishes, so pressing back there does not return here.
     */
    @OnClick(R.id.right_text)
    public void skip() {
        ActivityUtils.from(this)
                .to(HobbiesActivity.class)
                .defaultAnimate()
                .go();
        finish();
    }

    /**
     * Methods callable from page script; push logs its argument, opens HobbiesActivity without the
     * default animation, and finishes this screen.
     */
    class JsApi {
        @JavascriptInterface
        public void push(Object object) {
            Log.e("tag", "push" + object.toString());
            ActivityUtils.from(CompleteUserinfoActivity.this)
                    .to(HobbiesActivity.class)
                    .go();
            finish();
        }

    }
}
