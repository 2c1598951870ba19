/*
 * Hosts a web page in a DSBridge web view and lets the page drive native features through JsApi:
 * opening further pages, Alipay top-up, QR scanning, video playback, sharing and downloading.
 * Image uploads run as a chain of activity results: the page's file chooser leads to album or
 * camera, then to a system crop, and the cropped file goes back to the chooser callback. Downloads
 * go through the Aliyun download manager, whose listener callbacks on this activity show progress
 * and run the callback a share action stored in downloadSuccessCallback. Server calls carry a
 * timestamp and sign pair, and their subscriptions are kept in mCompositeSubscription.
 */
package com.privera.xiugao.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.aliyun.svideo.base.utils.FileUtils;
import com.aliyun.svideo.base.utils.ImageUtils;
import com.aliyun.svideo.base.utils.SignUtils;
import com.aliyun.svideo.base.utils.UserManger;
import com.aliyun.vodplayer.downloader.AliyunDownloadConfig;
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.downloader.AliyunRefreshStsCallback;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.privera.xiugao.R;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.bean.BaseData;
import com.privera.xiugao.bean.StsToken;
import com.privera.xiugao.bean.VideoInfo;
import com.privera.xiugao.lib.BaseActivity;
import com.privera.xiugao.utils.ActivityUtils;
import com.privera.xiugao.utils.Callback;
import com.privera.xiugao.utils.RxUtils;
import com.privera.xiugao.utils.ToastUtils;
import com.privera.xiugao.utils.Utils;
import com.privera.xiugao.utils.alipay.OrderInfoUtil2_0;
import com.privera.xiugao.utils.alipay.PayResult;
import com.privera.xiugao.widget.DownloadDialog;
import com.privera.xiugao.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import wendu.dsbridge.DWebView;

/**
 * Also serves as the download manager's info listener; onCreate registers it, and the share
 * dialog's download action registers it again before each download.
 */
public class BrowserActivity extends BaseActivity implements AliyunDownloadInfoListener {
    @Bind(R.id.title)
    TextView titleTv;
    @Bind(R.id.right_text)
    TextView rightTv;
    @Bind(R.id.webview)
    DWebView mWebView;

    /**
     * Fixed paths under FileUtils.cachePath: tempFile takes the camera shot or the copied album
     * image and is the crop input, and cropFile takes the crop output, so each new pick overwrites
     * both files.
     */
    public File tempFile, cropFile;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the camera, album and
     * crop results apart only by these distinct values.
     */
    public final int ALBUM = 100, CAREMA = 200, CROP = 300,QR_REQUEST_CODE = 400;
    /**
     * Chooser callback from the page, held only while a pick is in progress; every path that
     * answers it calls onReceiveValue once and then sets it to null, because WebView expects one
     * answer per chooser and onActivityResult returns early when it is null.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private DownloadDialog downloadDialog;
    private AliyunDownloadManager downloadManager;
    /**
     * Media list from the last onPrepared; the share download action compares its first vid and
     * save path to skip a repeat download, and onDestroy stops these media.
     */
    List<AliyunDownloadMediaInfo> list;
    /**
     * Stored by the share download action and run by onCompletion once the file is saved.
     */
    private Callback downloadSuccessCallback;
    private ShareDialog dialog;
    private String url;
    /**
     * Text after the last '=' of a launch URL containing others_index?id=, passed to the player
     * together with type 1 or 2; it stays empty for any other URL.
     */
    private String mid = "";
    /**
     * Set when the page navigates to its own launch URL ending in member_data, so that finish
     * reports RESULT_OK to the caller.
     */
    private boolean shouldRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        // The "url" extra must be present, since it is read without a null check. Example: a URL
        // ending in others_index?id=42 puts startIndex at that '=' and gives mid "42".
        if (url.contains("others_index?id=")) {
            int startIndex = url.lastIndexOf("=");
            mid = url.substring(startIndex + 1);
        }
        Log.d(TAG, "onCreate: " + url + "," + title);
        if (title != null) {
            titleTv.setText(title);
        }

        // Only a page URL ending in "purse" shows the right-hand button, which opens another
        // instance of this activity on a fixed page; any other page hides the button.
        if (url.endsWith("purse")) {
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText("充值记录");
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.from(BrowserActivity.this).to(BrowserActivity.class)
                            .extra("url", "https://app.vendor.example/recharge_log")
                            .extra("title", "充值记录").defaultAnimate().go();
                }
            });
        } else {
            rightTv.setVisibility(View.GONE);
        }
        Log.d(TAG, "onCreate url = " + url);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With mixed content never allowed, an https page loads no http subresources.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Exposes JsApi's @JavascriptInterface methods to page script through the DSBridge,
        // passing null as the namespace.
        mWebView.addJavascriptObject(new JsApi(), null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, final String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                // Only a navigation to the exact launch URL marks the page for refresh; returning
                // super's result lets the WebView load every URL itself.
                if (url.equals(getIntent().getStringExtra("url")) && url.endsWith("member_data")) {
                    shouldRefresh = true;
                }
                return super.shouldOverrideUrlLoading(webview, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }


        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells WebView that this activity will answer filePathCallback later.
            // Item 0 picks from the gallery, item 1 shoots with the camera into tempFile, and
            // cancelling the dialog answers with null.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                Log.d(TAG, "onShowFileChooser: ----");
                final CharSequence[] items = {"相册", "拍照"};
                AlertDialog dialog = new AlertDialog.Builder(BrowserActivity.this).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, ALBUM);
                        } else if (i == 1) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full image to tempFile's file Uri, so
                            // onActivityResult reads that file rather than the returned Intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                            startActivityForResult(intent, CAREMA);
                        }
                    }
                }).create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        uploadMessageAboveL.onReceiveValue(null);
                        uploadMessageAboveL = null;
                    }
                });
                dialog.show();
                return true;
            }
        });
        mWebView.loadUrl(url);
        tempFile = new File(FileUtils.cachePath + "temp_pic.jpg");
        cropFile = new File(FileUtils.cachePath + "temp_crop_pic.jpg");
        Log.d(TAG, "onCreate: " + tempFile.getPath());
        AliyunDownloadConfig config = new AliyunDownloadConfig();
        //设置Encryption.bin文件路径
        config.setSecretImagePath("");
        //设置同时下载个数
        config.setMaxNums(1);

        //下载保存路径
        File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_save3/");
        // mkdir creates only the last folder, so the external storage root must already exist for
        // the download directory to be made.
        if (!sdDir.exists()) {
            sdDir.mkdir();
        }
        config.setDownloadDir(sdDir.getAbsolutePath());


        // The manager is given the application context, so it does not hold on to this activity.
        downloadManager = AliyunDownloadManager.getInstance(getApplicationContext());
        downloadManager.setDownloadConfig(config);
        Log.d(TAG, "DownloadDialog: " + sdDir.exists() + "," + sdDir.getAbsolutePath() + "," + downloadManager.getSaveDir());
        downloadManager.setDownloadInfoListener(this);
        // Called by the downloader when it needs credentials for a vid: a blocking GET fetches a
        // signed getSecurityToken response, and its key id, secret and security token are copied
        // into an AliyunVidSts; when Gson yields null, for example from an empty body, no
        // credentials are returned.
        downloadManager.setRefreshStsCallback(new AliyunRefreshStsCallback() {
            @Override
            public AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encript) {
                //向应用Server请求sts信息
                String[] sign = Utils.getSign();
                String stsJson = HttpClientUtil.doGet(Api.BASE_URL + "getSecurityToken?timestamp=" + sign[0] + "&sign=" + sign[1]);
                Log.d(TAG, "refreshSts");
                StsToken token = new Gson().fromJson(stsJson, StsToken.class);
                if (token == null) {
                    return null;
                }
                AliyunVidSts vidSts = new AliyunVidSts();
                vidSts.setVid(vid);
                vidSts.setAcId(token.AccessKeyId);
                vidSts.setAkSceret(token.AccessKeySecret);
                vidSts.setSecurityToken(token.SecurityToken);
                return vidSts;
            }
        });
    }

    @Override
    public void finish() {
        // Without shouldRefresh the caller receives the default RESULT_CANCELED.
        if (shouldRefresh) {
            setResult(RESULT_OK);
        }
        super.finish();

    }

    /**
     * Handles two unrelated kinds of result in turn: a ZXing scan result first, then the
     * image-pick chain; after a scan the code falls through to the second part, which returns at
     * once unless a chooser is waiting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for request codes other than the scanner's own, so
        // album, camera and crop results skip this block.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Log.e("TAG", "Cancelled");
                Toast.makeText(this, "取消扫码", Toast.LENGTH_LONG).show();
            } else {
                Log.e("TAG", "Scanned" + scanResult.getContents());
                // Only links on this page's own host open here, where the page's JS bridge is
                // exposed; any other scanned link opens in the phone's browser.
                Uri scanned = Uri.parse(scanResult.getContents());
                Uri page = Uri.parse(url);
                if (page.getScheme().equalsIgnoreCase(scanned.getScheme())
                        && page.getHost().equalsIgnoreCase(scanned.getHost())) {
                    ActivityUtils.from(this).to(BrowserActivity.class)
                            .extra("url", scanResult.getContents())
                            .extra("title", "").defaultAnimate().go();
                } else if (scanResult.getContents().startsWith("http")) {
                    // Reached for text starting with "http" that does not match this page's scheme
                    // and host; any other text, such as a plain string, is dropped without a
                    // message.
                    startActivity(new Intent(Intent.ACTION_VIEW, scanned));
                }
            }
        }
        if (uploadMessageAboveL == null) {
            return;
        }
        // The camera already saved into tempFile, so that file goes straight to crop; if the file
        // is missing, the chooser is answered with null.
        if (resultCode == RESULT_OK && requestCode == CAREMA) {
            if (tempFile != null && tempFile.exists()) {
                Uri imageCropUri = Uri.fromFile(tempFile);
                startCrop(imageCropUri);
            } else {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
        else if (resultCode == RESULT_OK && requestCode == ALBUM) {
            // The album returns a content Uri, which is copied into tempFile so that crop gets a
            // file Uri, as on the camera path.
            Log.d(TAG, "onActivityResult: " + data.getData());
            if (data.getData() != null) {
                if (!tempFile.exists()) {
                    FileUtils.makesureFileExist(tempFile);
                }

                ImageUtils.convertContentURI(getContentResolver(), data.getData(), tempFile);
                Uri imageCropUri = Uri.fromFile(tempFile);
                startCrop(imageCropUri);
            }
        } else if (resultCode == RESULT_OK && requestCode == CROP) {
            // The chooser receives the cropped file, and the same image is also written as Base64
            // into the page's #avatar field through a javascript: URL, which needs the page to
            // define $.
            if(cropFile.exists()) {
                Log.d(TAG, "onActivityResult 裁剪结果: " + cropFile.getPath());
                uploadMessageAboveL.onReceiveValue(new Uri[]{Uri.fromFile(cropFile)});
                uploadMessageAboveL = null;
                String base64 = Utils.getBase64StringFromFile(cropFile);
                mWebView.loadUrl("javascript:(function(){" +
                        "$('#avatar').val( '" + base64 + "');" +
                        "}())");
            }
        } else {
            // Any other outcome, such as a cancelled camera, album or crop, answers the chooser
            // with null so the page can open it again.
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    /**
     * Asks a crop activity for a square JPEG of uri, written to cropFile and not returned in the
     * Intent because return-data is false; the result comes back under CROP. On Android N and
     * later the read grant lets the crop app open uri.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri imageCropUri = Uri.fromFile(cropFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);// 输出图片大小
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CROP);
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }

    /**
     * Holds the subscriptions of addOrder and of the share dialog's delete and setShow requests.
     */
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // list is non-null only after onPrepared; the media it prepared are stopped here, since
        // the manager is not tied to this activity.
        if (list != null) {
            downloadManager.stopDownloadMedias(list);
        }

    }

    /**
     * Builds and signs an Alipay app-pay order for money, runs PayTask.payV2 inside an Observable
     * that emits the result map once, and records a successful top-up through addOrder.
     */
    public void recharge(final int money) {
        Observable.create(new Action1<Emitter<Map<String, String>>>() {

            @Override
            public void call(Emitter<Map<String, String>> emitter) {
                // getOrderId supplies out_trade_no, so each attempt gets a new order number.
                String oid = getOrderId();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Map<String, String> param = new HashMap();
                param.put("app_id", "YOUR_ALIPAY_APP_ID");        //支付宝分配给开发者的应用ID
                param.put("method", "alipay.trade.app.pay");
                param.put("charset", "utf-8");       //编码格式
                param.put("sign_type", "RSA2");
                param.put("timestamp", sdf.format(new Date()));
                param.put("version", "1.0");
                param.put("notify_url", "http://notify.example/APP/user/Alipay_NotifyUrl.shtml");
                // total_amount is the int written as text, so money 50 gives "50" with no
                // decimals.
                param.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"subject\":\"充值\",\"body\":\"充值\",\"total_amount\":\"" + money + "\",\"out_trade_no\":\"" + oid + "\"}");
                String orderInfo = OrderInfoUtil2_0.buildOrderParam(param);
                // The signature is computed over the same param map with Api.RSA2; appending it
                // after '&' completes the order string that payV2 receives.
                String sign = OrderInfoUtil2_0.getSign(param, Api.RSA2, true);
                orderInfo = orderInfo + "&" + sign;
                Log.d(TAG, "call orderInfo : " + orderInfo);
                PayTask alipay = new PayTask(BrowserActivity.this);
                // payV2 waits until the user leaves the Alipay payment screen and returns its
                // result map.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                emitter.onNext(result);
                emitter.onCompleted();
            }
        }, Emitter.BackpressureMode.NONE).compose(RxUtils.<Map<String, String>>applySchedulers()).subscribe(new Action1<Map<String, String>>() {
            @Override
            public void call(Map<String, String> result) {
                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                Log.d(TAG, "call: " + resultInfo);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(BrowserActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    // addOrder reports money to the server and reloads the page once the server
                    // answers.
                    addOrder(money);
                } else {
                    Toast.makeText(BrowserActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Sends the paid amount with the current user id and the sign pair to the apple_pay endpoint,
     * and on success reloads the launch URL; failures are only printed.
     */
    public void addOrder(int money) {
        String[] sign = Utils.getSign();
        mCompositeSubscription.add(Api.getInstance().getService().apple_pay(
                sign[0], sign[1], UserManger.getInstance().user.id, money + "")
                .compose(RxUtils.<BaseData>applySchedulers()).subscribe(new Action1<BaseData>() {
                    @Override
                    public void call(BaseData baseData) {
                        mWebView.loadUrl(url);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * The id is the minute-precision timestamp yyyyMMddHHmm (12 digits) followed by two random
     * numbers, each nextInt(900)+100 and so always 100 to 999. For example, draws of 0 and 899
     * append "100999", for 18 digits in all.
     */
    public String getOrderId() {
        String date = new SimpleDateFormat("yyyyMMddHHmm").format(Calendar.getInstance().getTime());
        Random rad = new Random();


        return date + String.valueOf(rad.nextInt(900) + 100) + String.valueOf(rad.nextInt(900) + 100);
    }

    /**
     * Keeps list for later checks and for onDestroy, then queues and starts only its first item;
     * an empty list starts nothing.
     */
    @Override
    public void onPrepared(List<AliyunDownloadMediaInfo> list) {
        //准备成功，可以获取到list
        Log.d(TAG, "onPrepared: ----");
        Log.d(TAG, "DownloadDialog: " + downloadManager.getSaveDir());
        Log.d(TAG, "DownloadDialog: " + AliyunDownloadMediaInfo.getJsonFromInfos(list));
        this.list = list;
        //获取了list就可以直接添加下载到队列并开始下载
        if (list.size() > 0) {
            downloadManager.addDownloadMedia(list.get(0));
            downloadManager.startDownloadMedia(list.get(0));
        }
    }

    @Override
    public void onStart(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
        Log.d(TAG, "onStart:---- ");
        // The dialog is created once and reused for later downloads; none is shown while the
        // activity is finishing.
        if (!isFinishing()) {
            if (downloadDialog == null)
                downloadDialog = new DownloadDialog(this);
            downloadDialog.show();
        }
    }

    @Override
    public void onProgress(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int percent) {
        if (downloadDialog != null) {
            // Uses the media info's own progress, not the percent argument; nothing is shown until
            // onStart has created the dialog.
            downloadDialog.setProgress(aliyunDownloadMediaInfo.getProgress());
        }
    }

    /**
     * onStop, onWait and onM3u8IndexUpdate only log.
     */
    @Override
    public void onStop(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
        Log.d(TAG, "onStop: ----");
    }

    @Override
    public void onCompletion(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
        Log.d(TAG, "onCompletion: -----");
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        // The stored callback stays set after it runs.
        if (downloadSuccessCallback != null)
            downloadSuccessCallback.callback();
    }

    @Override
    public void onError(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int code, String msg, String requestId) {
        Log.d(TAG, "onError: ----" + code + "," + msg + "," + requestId);
        // On error the dialog closes, but downloadSuccessCallback is not run.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }

    @Override
    public void onWait(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
        Log.d(TAG, "onWait: ---");
    }

    @Override
    public void onM3u8IndexUpdate(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int index) {
        Log.d(TAG, "onM3u8IndexUpdate: ----");
    }

    /**
     * Methods the page calls through the bridge; those that cast msg to JSONObject throw
     * ClassCastException for any other argument type.
     */
    class JsApi {

        /**
         * Opens another instance of this activity with the message's url and title; optString
         * gives "" for a missing key.
         */
        @JavascriptInterface
        public void push(Object msg) {
            JSONObject json = (JSONObject) msg;
            ActivityUtils.from(BrowserActivity.this).to(BrowserActivity.class)
                    .extra("url", json.optString("url"))
                    .extra("title", json.optString("title")).defaultAnimate().go();

        }

        /**
         * Only logs the message.
         */
        @JavascriptInterface
        public void login(Object msg) {
            Log.d(TAG, "login: " + msg);
        }

        /**
         * Offers two payment choices: item 0 starts recharge with the message's money, which
         * optInt turns into 0 when the key is missing, and the other item only shows a toast.
         */
        @JavascriptInterface
        public void money(Object msg) {
            final JSONObject json = (JSONObject) msg;
            Log.d(TAG, "money: " + json);
            new AlertDialog.Builder(BrowserActivity.this).setItems(new String[]{"支付宝", "微信"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                        recharge(json.optInt("money"));
                    } else {
                        ToastUtils.showToast(BrowserActivity.this, "开发中");
                    }
                }
            }).create().show();
        }

        /**
         * Starts a ZXing scan in QRActivity with orientation unlocked; the result returns to
         * onActivityResult, where parseActivityResult picks it out. msg is only logged.
         */
        @JavascriptInterface
        public void scanCode(Object msg) {
            Log.d(TAG, "login: " + msg);
            IntentIntegrator integrator = new IntentIntegrator(BrowserActivity.this);
            integrator.setOrientationLocked(false);
            integrator.setCaptureActivity(QRActivity.class);
            integrator.setPrompt("将二维码放到框内即可");
            integrator.initiateScan();
        }
        /**
         * Parses the whole message as VideoInfo and its token field again as StsToken, then opens
         * PlayActivity2 with both. optString gives the token value as JSON text, and an absent
         * token gives "", which Gson parses to null.
         */
        @JavascriptInterface
        public void others_video_info(Object msg) {
            Log.d(TAG, "video_info: " + msg.toString());
            JSONObject json = (JSONObject) msg;
            Gson gson = new Gson();
            VideoInfo videoInfo = gson.fromJson(msg.toString(), VideoInfo.class);
            StsToken token = gson.fromJson(json.optString("token"),StsToken.class);

            ActivityUtils.from(BrowserActivity.this).to(PlayActivity2.class).extra("video", videoInfo).extra("token",token).go();
        }

        /**
         * Same parsing as others_video_info, but with no type or mid extras.
         */
        @JavascriptInterface
        public void my_video_info(Object msg) {
            Log.d(TAG, "video_info: " + msg.toString());
            JSONObject json = (JSONObject) msg;
            Gson gson = new Gson();
            VideoInfo videoInfo = gson.fromJson(msg.toString(), VideoInfo.class);
            StsToken token = gson.fromJson(json.optString("token"),StsToken.class);

            ActivityUtils.from(BrowserActivity.this).to(PlayActivity2.class).extra("video", videoInfo).extra("token",token).go();
        }
        /**
         * Same parsing, but also passes type 1 and mid to PlayActivity2.
         */
        @JavascriptInterface
        public void fabu_video_info(Object msg) {
            Log.d(TAG, "fabu_video_info: " + msg.toString());
            JSONObject json = (JSONObject) msg;
            Gson gson = new Gson();
            VideoInfo videoInfo = gson.fromJson(msg.toString(), VideoInfo.class);
            StsToken token = gson.fromJson(json.optString("token"),StsToken.class);

            ActivityUtils.from(BrowserActivity.this).to(PlayActivity2.class).extra("video", videoInfo).extra("token",token)
                    .extra("type",1).extra("mid",mid).go();
        }
        /**
         * Same parsing, but also passes type 2 and mid to PlayActivity2.
         */
        @JavascriptInterface
        public void xihuan_video_info(Object msg) {
            Log.d(TAG, "xihuan_video_info: " + msg.toString());
            JSONObject json = (JSONObject) msg;
            Gson gson = new Gson();
            VideoInfo videoInfo = gson.fromJson(msg.toString(), VideoInfo.class);
            StsToken token = gson.fromJson(json.optString("token"),StsToken.class);

            ActivityUtils.from(BrowserActivity.this).to(PlayActivity2.class).extra("video", videoInfo).extra("token",token)
                    .extra("type",2).extra("mid",mid).go();
        }

        /**
         * Reuses one ShareDialog, fills it from the message parsed as VideoInfo, and gives it
         * actions for download, delete and visibility; the message must carry a token, since its
         * fields are read without a null check.
         */
        @JavascriptInterface
        public void share(Object msg) {
            final JSONObject json = (JSONObject) msg;
            Log.d(TAG, "share: " + json.toString());
            if (dialog == null) {
                dialog = new ShareDialog(BrowserActivity.this);
            }
            Gson gson = new Gson();
            final VideoInfo videoInfo = gson.fromJson(json.toString(), VideoInfo.class);

            // Downloader credentials: video_url serves as the vid, paired with the token's key id,
            // secret and security token.
            final AliyunVidSts aliyunVidSts = new AliyunVidSts();
            aliyunVidSts.setVid(videoInfo.video_url);
            aliyunVidSts.setAcId(videoInfo.token.AccessKeyId);
            aliyunVidSts.setAkSceret(videoInfo.token.AccessKeySecret);
            aliyunVidSts.setSecurityToken(videoInfo.token.SecurityToken);
            dialog.setVideoInfo(videoInfo);
            // Delete is offered only when the video's member_id equals the logged-in user's id.
            dialog.showDelete(videoInfo.member_id.equals(UserManger.getInstance().user.id));
            dialog.setShow(videoInfo.is_show);
            dialog.setDownloadListener(new ShareDialog.ActionListener() {
                @Override
                public void download(Callback callback) {
                    // The downloader tells only the last listener set, which may be another screen.
                    downloadManager.setDownloadInfoListener(BrowserActivity.this);
                    // A new download is prepared when nothing was prepared yet or the first
                    // prepared item is another video; onPrepared then starts it, and onCompletion
                    // runs callback.
                    if (list == null || list.size() <= 0 || !videoInfo.video_url.equals(list.get(0).getVid())) {
                        Log.d(TAG, "download: " + (list == null));
                        downloadManager.prepareDownloadMedia(aliyunVidSts);
                        downloadSuccessCallback = callback;
                    } else {
                        // For the same video, a save path that still exists counts as downloaded
                        // and runs callback at once; a missing file is prepared again.
                        File file = new File(list.get(0).getSavePath());
                        if (!file.exists()) {
                            downloadSuccessCallback = callback;
                            downloadManager.prepareDownloadMedia(aliyunVidSts);
                        } else {
                            Log.d(TAG, "download: 文件已经下载了");
                            callback.callback();
                        }
                    }

                }

                @Override
                public void delete() {
                    // Asks the server to delete this video by video_url for the current user, then
                    // shows a success toast or the server's msg.
                    String[] sign = SignUtils.getSign();
                    mCompositeSubscription.add(Api.getInstance().getService().deleteVideo(
                            sign[0], sign[1], UserManger.getInstance().user.id, videoInfo.video_url)
                            .compose(RxUtils.<BaseData>applySchedulers()).subscribe(new Action1<BaseData>() {
                                @Override
                                public void call(BaseData baseData) {
                                    if (baseData.isSuccessfull()) {
                                        ToastUtils.showToast(BrowserActivity.this, "删除成功");
                                    } else {
                                        ToastUtils.showToast(BrowserActivity.this, baseData.msg);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }));
                }

                @Override
                public void setShow() {
                    String[] sign = SignUtils.getSign();
                    // Flips visibility: is_show 1 becomes 0, and any other value, such as 0,
                    // becomes 1.
                    final int after = videoInfo.is_show == 1 ? 0 : 1;
                    mCompositeSubscription.add(Api.getInstance().getService().setVideoShow(
                            sign[0], sign[1], UserManger.getInstance().user.id, videoInfo.video_url, after)
                            .compose(RxUtils.<BaseData>applySchedulers()).subscribe(new Action1<BaseData>() {
                                @Override
                                public void call(BaseData baseData) {
                                    if (baseData.isSuccessfull()) {
                                        // The local copy changes only after the server confirms,
                                        // so the next toggle starts from the confirmed state.
                                        videoInfo.is_show = after;
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }));
                }
            });

            dialog.show();
        }
    }
}
