/*
 * Hosts the member page in a web view and lets that page open native screens through a JavaScript
 * bridge. After each page load, the member cookie is parsed into the shared user held by
 * UserManger, and the bridge later reads ids from it. The page's share call opens a reused share
 * dialog. Its download action asks the download manager to prepare a video, and the manager
 * reports back through this fragment's listener methods: they start the first prepared item, show
 * progress in a dialog and run the stored success callback on completion. A screen opened with
 * request code 402 reloads the page when it returns OK, and any non-OK result switches the main
 * activity back to tab 0.
 */
package com.privera.xiugao.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.aliyun.alivclive.setting.manager.AlivcLiveUserManager;
import com.aliyun.svideo.base.bean.User;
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
import com.privera.xiugao.lib.BaseFragment;
import com.privera.xiugao.utils.ActivityUtils;
import com.privera.xiugao.utils.Callback;
import com.privera.xiugao.utils.RxUtils;
import com.privera.xiugao.utils.ToastUtils;
import com.privera.xiugao.utils.Utils;
import com.privera.xiugao.widget.CustomWebView;
import com.privera.xiugao.widget.DownloadDialog;
import com.privera.xiugao.widget.ShareDialog;
import com.google.gson.Gson;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

public class TabMeFragment extends BaseFragment implements AliyunDownloadInfoListener {
    @Bind(R.id.webview)
    CustomWebView mWebView;
    /**
     * Member page address. It is loaded at start, on pull-to-refresh and for request code 301, and
     * its cookies are read after every page load.
     */
    String url = "https://app.portal.example/member_index";
    @Bind(R.id.swipe_refresh_view)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Share dialog, built on the first share call and reused; its contents and listener are
     * replaced on every call.
     */
    private ShareDialog dialog;
    /**
     * Progress dialog, created on the first download start and shown again for later downloads.
     */
    private DownloadDialog downloadDialog;
    private AliyunDownloadManager downloadManager;
    /**
     * Items from the most recent onPrepared call. The share download action compares the first
     * entry's vid and save path to decide whether the file is already on disk.
     */
    List<AliyunDownloadMediaInfo> list;
    /**
     * Set by the share dialog's download action and run in onCompletion; onError does not run it.
     */
    private Callback downloadSuccessCallback;

    @Override
    protected void initView(View view) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Exposes JsApi to page scripts with no namespace, so its annotated methods are the native
        // calls the page can make. JavaScript must be enabled first for these calls to be
        // reachable.
        mWebView.addJavascriptObject(new JsApi(), null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                // Returning true stops the web view from loading an address ending in home_login,
                // so the current page stays. Every other address falls through to the default
                // handling, which lets the web view load it.
                if (url.endsWith("home_login")) {

                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "onReceivedError: -------------");

            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CookieManager cookieManager = CookieManager.getInstance();
                // Reads cookies for the member page address, not the finished page's own address,
                // so the user is taken from the member cookie whichever page just loaded.
                String CookieStr = cookieManager.getCookie(TabMeFragment.this.url);
                Log.i("Cookies", "Cookies = " + CookieStr);
                if (CookieStr!=null) {
                    String[] split = CookieStr.split(";");
                    for (String s : split) {
                        if (s.contains("member=")){
                            // Splitting with a limit of 2 keeps any later '=' inside the value.
                            // For example, the piece ' member=%7B%22id%22%3A%227%22%7D' yields the
                            // encoded part, which decodes to {"id":"7"} and becomes the shared
                            // User.
                            String value = URLDecoder.decode(s.split("=", 2)[1]);
                            Gson gson = new Gson();
                            // Each matching piece overwrites the shared user, so the last match in
                            // the cookie string wins.
                            UserManger.getInstance().user = gson.fromJson(value, User.class);

                        }
                    }
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
        });

        mWebView.loadUrl(url);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.loadUrl(url);
                // The spinner is hidden after a fixed 1500 ms, whether or not the reload has
                // finished.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });


        mSwipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Pull-to-refresh starts only when the child's vertical scroll offset is 0, that
                // is, when the page is at its top. With any positive offset, a pull scrolls the
                // page instead.
                return child.getScrollY() > 0;
            }
        });
        AliyunDownloadConfig aliyunDownloadConfig = new AliyunDownloadConfig();
        aliyunDownloadConfig.setSecretImagePath("");
        // Only one download runs at a time.
        aliyunDownloadConfig.setMaxNums(1);
        // Downloads go to a test_save3 folder under external storage. mkdir creates only that one
        // level and its result is not checked, so the log below reports whether the folder exists.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_save3/");
        if (!file.exists()) {
            file.mkdir();
        }
        aliyunDownloadConfig.setDownloadDir(file.getAbsolutePath());
        // The manager is a shared instance built on the application context, so its configuration
        // and listener are shared with every other user of that instance.
        downloadManager = AliyunDownloadManager.getInstance(getContext().getApplicationContext());
        downloadManager.setDownloadConfig(aliyunDownloadConfig);
        Log.d(TAG, "DownloadDialog: " + file.exists() + "," + file.getAbsolutePath() + "," + downloadManager.getSaveDir());
        // This fragment receives the prepare, start, progress, completion and error events until
        // another listener replaces it.
        downloadManager.setDownloadInfoListener(this);
        downloadManager.setRefreshStsCallback(new AliyunRefreshStsCallback() {
            @Override
            public AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encript) {
                // Gets a fresh temporary credential by a synchronous signed GET (a timestamp plus
                // its sign). The parsed token is then wrapped with the requested vid and returned
                // to the manager.
                String[] sign = Utils.getSign();
                String result = HttpClientUtil.doGet(Api.BASE_URL + "getSecurityToken" + "?timestamp=" + sign[0] + "&sign=" + sign[1]);
                Log.d(TAG, "refreshSts: " + result);
                Gson gson = new Gson();
                StsToken token = gson.fromJson(result, StsToken.class);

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
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode + "," + resultCode);
        // Any result other than OK, whatever the request code, sends the main activity to tab 0;
        // an OK result with any other code changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Code 301 loads the member page afresh, while 402, the code push uses for the browser
            // screen, reloads whatever page is showing.
            if (requestCode == 301) {
                mWebView.loadUrl(url);
            }else if (requestCode == 402){
                mWebView.reload();
            }
        }else {

            ((MainActivity) getActivity()).changeTab(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab_me;
    }

    @Override
    public void onPrepared(List<AliyunDownloadMediaInfo> aliyunDownloadMediaInfos) {
        Log.d(TAG, "onPrepared: ----");
        Log.d(TAG, "DownloadDialog: " + downloadManager.getSaveDir());
        Log.d(TAG, "DownloadDialog: " + AliyunDownloadMediaInfo.getJsonFromInfos(aliyunDownloadMediaInfos));
        // Keeps the list so a later download request for the same vid can check whether its file
        // already exists.
        list = aliyunDownloadMediaInfos;
        // Only the first prepared item is queued and started, whether or not its save path already
        // exists. An empty list starts nothing.
        if (aliyunDownloadMediaInfos.size() > 0) {
            File file = new File(aliyunDownloadMediaInfos.get(0).getSavePath());
            if (!file.exists()) {
                downloadManager.addDownloadMedia(aliyunDownloadMediaInfos.get(0));
                downloadManager.startDownloadMedia(aliyunDownloadMediaInfos.get(0));
            } else {
                Log.d(TAG, "tabme download: 文件已经下载了");
                downloadManager.addDownloadMedia(aliyunDownloadMediaInfos.get(0));
                downloadManager.startDownloadMedia(aliyunDownloadMediaInfos.get(0));
            }
        }
    }

    @Override
    public void onStart(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
        Log.d(TAG, "onStart:---- ");
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(getContext());
        }
        downloadDialog.show();
    }

    @Override
    public void onProgress(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int percent) {
        // Progress is read from the media info itself rather than from the percent argument.
        downloadDialog.setProgress(aliyunDownloadMediaInfo.getProgress());
    }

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
        // Runs the callback stored by the most recent download request, so the caller of the
        // download action learns that the file is ready.
        if (downloadSuccessCallback != null) {
            downloadSuccessCallback.callback();
        }
    }

    @Override
    public void onError(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, int code, String msg, String requestId) {
        Log.d(TAG, "onError: ----" + code + "," + msg + "," + requestId);
        // Errors only close the progress dialog; the stored success callback is not run.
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
     * Bridge whose annotated methods page scripts call with one argument; the methods that use it
     * cast it to JSONObject. Android invokes these methods on a background thread, not the UI
     * thread.
     */
    class JsApi {
        @JavascriptInterface
        public void link(Object macth) {
            Log.d(TAG, "link: " + macth);
            JSONObject match = (JSONObject) macth;
            // Opens the 'url' field with whichever app handles ACTION_VIEW for that address.
            String uir = match.optString("url");
            Uri uri = Uri.parse(uir);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }

        @JavascriptInterface
        public void login(Object m) {
            // Only logs the argument; no native action follows.
            Log.d(TAG, "login: " + m);
        }

        @JavascriptInterface
        public void push(Object m) {
            Log.d(TAG, "push: " + m.toString());
            JSONObject match = (JSONObject) m;
            // The value caogaoxiang opens the native draft list. Any other value opens that
            // address in the browser screen with request code 402, so an OK return reloads this
            // page in onActivityResult.
            if (match.optString("url").equals("caogaoxiang")) {
                ActivityUtils.from(getActivity())
                        .to(DraftListActivity.class)
                        .defaultAnimate()
                        .go();
            }else {
                ActivityUtils.from(getActivity())
                        .to(BrowserActivity.class)
                        .extra("url", match.optString("url"))
                        .extra("title", match.optString("title"))
                        .requestCode(402)
                        .defaultAnimate()
                        .go();
            }
        }

        @JavascriptInterface
        public void my_video_info(Object current_video_macth) {
            Log.d(TAG, "video_info: " + current_video_macth.toString());
            JSONObject match = (JSONObject) current_video_macth;
            Gson gson = new Gson();
            // The whole object becomes the VideoInfo. Its 'token' field is read as text and parsed
            // separately into the credential handed to the player.
            VideoInfo videoInfo = gson.fromJson(current_video_macth.toString(), VideoInfo.class);
            StsToken stsToken = gson.fromJson(match.optString("token"), StsToken.class);
            // Opens the player with type 1. Reading the user's id requires the shared user to have
            // been set from the member cookie; when it is null, this call throws.
            ActivityUtils.from(getActivity())
                    .to(PlayActivity2.class)
                    .extra("video", videoInfo)
                    .extra("token", stsToken)
                    .extra("type", 1)
                    .extra("mid", UserManger.getInstance().user.id)
                    .go();
        }

        @JavascriptInterface
        public void fabu_video_info(Object current_video_macth) {
            Log.d(TAG, "fabu_video_info: " + current_video_macth.toString());
            JSONObject match = (JSONObject) current_video_macth;
            Gson gson = new Gson();
            // Same parsing and launch as my_video_info, also with type 1.
            VideoInfo videoInfo = gson.fromJson(current_video_macth.toString(), VideoInfo.class);
            StsToken stsToken = gson.fromJson(match.optString("token"), StsToken.class);
            ActivityUtils.from(getActivity())
                    .to(PlayActivity2.class)
                    .extra("video", videoInfo)
                    .extra("token", stsToken)
                    //1发布。2喜欢
                    .extra("type", 1)
                    .extra("mid",UserManger.getInstance().user.id)
                    .go();
        }

        @JavascriptInterface
        public void xihuan_video_info(Object current_video_macth) {
            Log.d(TAG, "xihuan_video_info: " + current_video_macth.toString());
            JSONObject match = (JSONObject) current_video_macth;
            Gson gson = new Gson();
            // Differs from the other two video calls only in passing type 2.
            VideoInfo videoInfo = gson.fromJson(current_video_macth.toString(), VideoInfo.class);
            StsToken stsToken = gson.fromJson(match.optString("token"), StsToken.class);
            ActivityUtils.from(getActivity())
                    .to(PlayActivity2.class)
                    .extra("video", videoInfo)
                    .extra("token", stsToken)
                    .extra("type", 2)
                    .extra("mid",UserManger.getInstance().user.id)
                    .go();
        }

        @JavascriptInterface
        public void logout(Object m) {
            // Clears the shared user at once. The web view and tab calls are posted to the UI
            // thread because bridge calls arrive on a background thread.
            UserManger.getInstance().user = null;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passing true also removes cached files on disk, so the next load fetches
                    // pages afresh.
                    mWebView.clearCache(true);
                    ((MainActivity) getActivity()).changeTab(0);
                    AlivcLiveUserManager.getInstance().logout(getContext());
                }
            });
        }

        @JavascriptInterface
        public void share(Object current_video_macth) {
            JSONObject match = (JSONObject) current_video_macth;
            Log.d(TAG, "share: " + match.toString());
            if (dialog == null) {
                dialog = new ShareDialog(getActivity());
            }
            Gson gson = new Gson();
            final VideoInfo videoInfo = gson.fromJson(match.toString(), VideoInfo.class);
            final AliyunVidSts aliyunVidSts = new AliyunVidSts();
            // The video's video_url serves as the vid for downloading, and the credential comes
            // from the token nested in the shared object.
            aliyunVidSts.setVid(videoInfo.video_url);
            aliyunVidSts.setAcId(videoInfo.token.AccessKeyId);
            aliyunVidSts.setAkSceret(videoInfo.token.AccessKeySecret);
            aliyunVidSts.setSecurityToken(videoInfo.token.SecurityToken);
            dialog.setVideoInfo(videoInfo);
            // Delete is offered only when the video's member_id equals the current user's id.
            dialog.showDelete(videoInfo.member_id.equals(UserManger.getInstance().user.id));
            dialog.setShow(videoInfo.is_show);
            dialog.setDownloadListener(new ShareDialog.ActionListener() {
                @Override
                public void download(Callback callback) {
                    // The downloader tells only the last listener set, which may be another screen.
                    downloadManager.setDownloadInfoListener(TabMeFragment.this);
                    // A file counts as already downloaded only when the last prepared list starts
                    // with this same vid and its save path exists. In that case the callback runs
                    // at once and nothing is downloaded.
                    if (list != null && list.size() > 0 && videoInfo.video_url.equals(list.get(0).getVid())) {
                        File file = new File(list.get(0).getSavePath());
                        if (!file.exists()) {
                            downloadSuccessCallback = callback;
                            // Otherwise the callback is stored and preparation starts, which leads
                            // to onPrepared and then the start, progress and completion events
                            // above.
                            downloadManager.prepareDownloadMedia(aliyunVidSts);
                        } else {
                            Log.d(TAG, "TabMe download: 文件已经下载了");
                            callback.callback();
                        }
                    } else {
                        Log.d(TAG, "download: " + (list == null));
                        downloadManager.prepareDownloadMedia(aliyunVidSts);
                        downloadSuccessCallback = callback;
                    }

                }

                @Override
                public void delete() {
                    String[] sign = SignUtils.getSign();
                    mCompositeSubscription.add(
                    Api.getInstance().getService()
                            .deleteVideo(sign[0], sign[1],
                                    UserManger.getInstance().user.id,
                                    videoInfo.video_url)
                            .compose(RxUtils.<BaseData>applySchedulers())
                            .subscribe(new Action1<BaseData>() {
                                @Override
                                public void call(BaseData o) {
                                    // A failed delete shows the server's message instead of the
                                    // success text; network errors are only printed.
                                    if (o.isSuccessfull()) {
                                        ToastUtils.showToast(getContext(), "删除成功");
                                    }else {
                                        ToastUtils.showToast(getContext(), o.msg);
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
                    // Flips visibility: is_show 1 gives 0, and any other value, such as 0, gives
                    // 1.
                    final int after = videoInfo.is_show == 1 ? 0 : 1;
                    String[] sign = SignUtils.getSign();
                    mCompositeSubscription.add(
                            Api.getInstance().getService()
                                    .setVideoShow(sign[0], sign[1],
                                            UserManger.getInstance().user.id,
                                            videoInfo.video_url, after)
                                    .compose(RxUtils.<BaseData>applySchedulers())
                                    .subscribe(new Action1<BaseData>() {
                                        @Override
                                        public void call(BaseData o) {
                                            if (o.isSuccessfull()) {
                                                // The local copy changes only after the server
                                                // reports success, so after a failed call the next
                                                // toggle sends the same value again.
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
            // Shown after this video's data and a new listener are set, so the reused dialog acts
            // on this video.
            dialog.show();
        }
    }
}
