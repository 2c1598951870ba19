/*
 * Shows a vertical, page-by-page feed of videos in a RecyclerView and plays the video on the
 * selected page, with share, delete, show-toggle, gift and watermarked-download actions. onCreate
 * sets up the paging layout manager and the downloader, then fetches the list chosen by the
 * intent's type and plays the page that matches the passed video. Page selection and release go
 * through MyAdapter, which maps positions to their player views and caches the fetched details. A
 * download runs prepare, then download, then an FFmpeg watermark pass on a worker thread. That
 * pass's exit code reaches mHandler on the main thread, which closes the dialog and notifies the
 * share dialog's callback.
 */
package com.privera.xiugao.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.OnClick;

import com.aliyun.alivclive.room.present.PresentDialog;
import com.aliyun.alivclive.utils.http.HttpResponse;
import com.aliyun.common.utils.ToastUtil;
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
import com.privera.xiugao.bean.Video;
import com.privera.xiugao.bean.VideoInfo;
import com.privera.xiugao.lib.BaseActivity;
import com.privera.xiugao.utils.Callback;
import com.privera.xiugao.utils.FFmpegKit;
import com.privera.xiugao.utils.ImgUtils;
import com.privera.xiugao.utils.RxUtils;
import com.privera.xiugao.utils.ThreadPoolUtils;
import com.privera.xiugao.utils.ToastUtils;
import com.privera.xiugao.utils.Utils;
import com.privera.xiugao.widget.AliyunPlayerView;
import com.privera.xiugao.widget.LoadingDialog;
import com.privera.xiugao.widget.MyLayoutManager;
import com.privera.xiugao.widget.OnViewPagerListener;
import com.privera.xiugao.widget.ShareDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * The activity is also the downloader's listener, and the download callbacks near the end carry on
 * the flow started from the share dialog's download action.
 */
public class PlayActivity2 extends BaseActivity implements AliyunDownloadInfoListener {
    /**
     * Assigned by PlayActivity2$$ViewBinder, which writes target.mRecyclerView directly, so the
     * field must stay visible within the package.
     */
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Feed entries in page order. Adapter positions index into this list, each successful list
     * fetch appends to it, and a delete removes from it.
     */
    private List<Video> mVideoList = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Intent extra choosing the list request: 0 calls getVideoList, 1 calls getMemberVideoList
     * with mid, and 2 calls getLikeVideoList with mid. Any other value requests nothing, and the
     * feed stays empty.
     */
    private int type;
    private String mid;
    /**
     * Share dialog, created on the first share tap and reused for later pages. It is reloaded with
     * the tapped page's details each time.
     */
    ShareDialog dialog;
    /**
     * Owner id of the video last opened in the share dialog. onCompletion uses it for the id image
     * and for the watermarked file's name.
     */
    private String member_id;
    /**
     * Position of the selected page. onPause stops this page's player, and a delete clamps this
     * value to the shorter list.
     */
    private int current = 0;
    private MyLayoutManager mLayoutManager;
    /**
     * Loading dialog shown during a download. It is created in onStart and dismissed by mHandler,
     * onError or a failed logo save.
     */
    private Dialog downloadDialog;
    /**
     * Video whose gift button was tapped last. The gift dialog's video id and the giveGift request
     * both read it.
     */
    private VideoInfo videoInfo_select;

    /**
     * Every message on this handler ends a watermarking run; its what is FFmpeg's exit code, 0
     * when the watermarked video has been written. It runs on the main thread, so the dialog and
     * toast can be touched from the FFmpeg worker's callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The dialog is closed and the callback is notified whether the run succeeded or failed;
        // only the toast text depends on msg.what.
        @Override
        public void handleMessage(Message msg) {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
            if (downloadSuccessCallback != null) {
                downloadSuccessCallback.callback();
            }
            ToastUtils.showToast(PlayActivity2.this, msg.what == 0 ? "下载成功" : "下载失败");

        }
    };

    /**
     * The layout manager and the adapter are attached before getVideoList runs, because its
     * success callback notifies the adapter and scrolls the layout manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play2);
        // Lets the content draw under the status bar; the flags are applied only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);

        }
        // A missing type extra gives 0, the full list.
        type = getIntent().getIntExtra("type", 0);
        // Member id, sent only with the type 1 and type 2 requests.
        mid = getIntent().getStringExtra("mid");
        // The video the user opened. Its video_url is compared with each entry's video_id to pick
        // the starting page.
        VideoInfo video = getIntent().getParcelableExtra("video");


        mLayoutManager = new MyLayoutManager(this, OrientationHelper.VERTICAL, false);

        // Paging callbacks: the page left behind has its player stopped, and the newly selected
        // page becomes current and starts loading its details.
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onInitComplete() {

            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e(TAG, "释放位置:" + position + " 下一页:" + isNext);
                releaseVideo(position);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                Log.e(TAG, "选择位置:" + position + " 下一页:" + isBottom);
                current = position;
                playVideo(position);

            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new MyAdapter();

        mRecyclerView.setAdapter(adapter);

        // Downloads go into the external DCIM folder, which is created if it is missing;
        // onCompletion writes the watermarked copy to the same folder.
        AliyunDownloadConfig defaultConfig = new AliyunDownloadConfig();
        defaultConfig.setSecretImagePath("");
        defaultConfig.setMaxNums(1);
        File file = new File(Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_DCIM);
        if (!file.exists()) {
            file.mkdir();
        }
        defaultConfig.setDownloadDir(file.getAbsolutePath());
        downloadManager = AliyunDownloadManager.getInstance(getApplicationContext());
        downloadManager.setDownloadConfig(defaultConfig);
        Log.d(TAG, "DownloadDialog: " + file.exists() + "," + file.getAbsolutePath() + "," + downloadManager.getSaveDir());
        downloadManager.setDownloadInfoListener(this);


        // The downloader calls this when it needs credentials. It requests a security token with a
        // fresh timestamp and sign, blocking until the reply, and wraps the keys together with the
        // requested vid.
        downloadManager.setRefreshStsCallback(new AliyunRefreshStsCallback() {
            @Override
            public AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encript) {
                String[] data = Utils.getSign();
                String response = HttpClientUtil.doGet(Api.BASE_URL + "getSecurityToken?timestamp=" + data[0] +
                        "&sign=" + data[1]);
                Log.d(TAG, "refreshSts: " + vid);
                // An empty or failed response gives no token, and then no credentials are returned.
                StsToken stsToken = new Gson().fromJson(response, StsToken.class);
                if (stsToken == null) {
                    return null;
                }
                AliyunVidSts vidSts = new AliyunVidSts();
                vidSts.setVid(vid);
                vidSts.setAcId(stsToken.AccessKeyId);
                vidSts.setAkSceret(stsToken.AccessKeySecret);
                vidSts.setSecurityToken(stsToken.SecurityToken);
                return vidSts;
            }
        });
        // Starts the list load; the first page is played from the load's success callback, not
        // here.
        getVideoList(video);

    }


    /**
     * Fetches one of three lists by type, appends it to mVideoList, then scrolls to and plays the
     * entry whose video_id equals videoInfo.video_url. If no entry matches, index stays 0 and the
     * first page plays. An unsuccessful response adds and plays nothing, and errors are only
     * printed. Example: entries a, b, c with video_url b give index 1, so page 1 is scrolled to
     * and played 500 ms later.
     */
    private void getVideoList(final VideoInfo videoInfo) {
        // data[0] and data[1] are the timestamp and the signature sent with each request.
        String[] data = Utils.getSign();
        if (type == 0) {
            mCompositeSubscription.add(Api.getInstance()
                    .getService()
                    .getVideoList(data[0], data[1])
                    .compose(RxUtils.<BaseData<List<Video>>>applySchedulers())
                    .subscribe(new Action1<BaseData<List<Video>>>() {
                        @Override
                        public void call(BaseData<List<Video>> listBaseData) {
                            if (listBaseData.isSuccessfull()) {
                                mVideoList.addAll(listBaseData.data);
                                int index = 0;
                                for (int i = 0; i < mVideoList.size(); i++) {
                                    if (mVideoList.get(i).video_id.equals(videoInfo.video_url)) {
                                        index = i;
                                        break;
                                    }
                                }

                                // The refresh comes first so that the scroll target exists among
                                // the adapter's items.
                                mRecyclerView.getAdapter().notifyDataSetChanged();
                                mLayoutManager.scrollToPosition(index);
                                Log.d(TAG, "call index: " + index + "，" + mVideoList.size() + "，" + listBaseData.data.size
                                        ());
                                int position = index;
                                // The delay gives the RecyclerView time to lay out and bind the
                                // target page. MyAdapter.players then holds its player when
                                // playVideo runs; a position not yet bound plays nothing.
                                mRecyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        current = position;
                                        playVideo(position);
                                    }
                                }, 500);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }));
        } else if (type == 1) {

            // Same flow as type 0, but the entries come from getMemberVideoList for mid.
            mCompositeSubscription.add(Api.getInstance()
                    .getService()
                    .getMemberVideoList(data[0], data[1], mid)
                    .compose(RxUtils.<BaseData<List<Video>>>applySchedulers())
                    .subscribe(new Action1<BaseData<List<Video>>>() {
                        @Override
                        public void call(BaseData<List<Video>> listBaseData) {
                            if (listBaseData.isSuccessfull()) {
                                mVideoList.addAll(listBaseData.data);
                                int index = 0;
                                for (int i = 0; i < mVideoList.size(); i++) {
                                    if (mVideoList.get(i).video_id.equals(videoInfo.video_url)) {
                                        index = i;
                                        break;
                                    }
                                }

                                mRecyclerView.getAdapter().notifyDataSetChanged();
                                mLayoutManager.scrollToPosition(index);
                                Log.d(TAG, "call index: " + index + "，" + mVideoList.size() + "，" + listBaseData.data.size
                                        ());
                                int position = index;
                                mRecyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        current = position;
                                        playVideo(position);
                                    }
                                }, 500);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }));
        } else if (type == 2) {
            // Same flow again, with the entries from getLikeVideoList for mid.
            mCompositeSubscription.add(Api.getInstance()
                    .getService()
                    .getLikeVideoList(data[0], data[1], mid)
                    .compose(RxUtils.<BaseData<List<Video>>>applySchedulers())
                    .subscribe(new Action1<BaseData<List<Video>>>() {
                        @Override
                        public void call(BaseData<List<Video>> listBaseData) {
                            if (listBaseData.isSuccessfull()) {
                                mVideoList.addAll(listBaseData.data);
                                int index = 0;
                                for (int i = 0; i < mVideoList.size(); i++) {
                                    if (mVideoList.get(i).video_id.equals(videoInfo.video_url)) {
                                        index = i;
                                        break;
                                    }
                                }

                                mRecyclerView.getAdapter().notifyDataSetChanged();
                                mLayoutManager.scrollToPosition(index);
                                Log.d(TAG, "call index: " + index + "，" + mVideoList.size() + "，" + listBaseData.data.size
                                        ());
                                int position = index;
                                mRecyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        current = position;
                                        playVideo(position);
                                    }
                                }, 500);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }));
        }


    }

    /**
     * Stops the player bound at position, if any. The player is not destroyed and stays mapped, so
     * the page can be played again later.
     */
    public void releaseVideo(int position) {
        Log.d(TAG, "releaseVideo: ---" + position);
        adapter.releaseVideo(position);
    }

    /**
     * Gift catalogue from the last successful getGift response, handed to the present dialog.
     */
    public HttpResponse.RoomInfo giftInfo;
    /**
     * Created on the first successful gift fetch and reused afterwards; only its video id is
     * refreshed on later opens.
     */
    PresentDialog presentDialog;

    /**
     * Does nothing without a logged-in user. Otherwise it fetches the gifts on every tap and
     * builds the dialog the first time, with a send listener that posts giveGift using the
     * selected video and the chosen gift's id and gift_money. It then shows the dialog for
     * videoInfo_select. A response code other than 0 shows nothing.
     */
    private void getGiftInfo() {
        if (UserManger.getInstance().user != null) {
            String[] sign = SignUtils.getSign();
            Api.getInstance().getService().getGift(sign[0], sign[1], UserManger.getInstance().user.id)
                    .compose(RxUtils.<HttpResponse.RoomInfoResp>applySchedulers())
                    .subscribe(new Action1<HttpResponse.RoomInfoResp>() {
                        @Override
                        public void call(HttpResponse.RoomInfoResp roomInfoResp) {
                            if (roomInfoResp.code == 0) {
                                giftInfo = roomInfoResp.data;
                                if (presentDialog == null) {
                                    presentDialog = new PresentDialog(PlayActivity2.this);
                                    presentDialog.setUsrId(UserManger.getInstance().user.id);
                                    presentDialog.setRoominfo(giftInfo);
                                    presentDialog.setSendPresentListener(new PresentDialog.SendPresentListener() {
                                        @Override
                                        public void onSend(HttpResponse.Gift data) {
                                            // The listener reads videoInfo_select at send time, so
                                            // it targets the latest tapped video even though it
                                            // was built during the first open.
                                            String[] sign = SignUtils.getSign();
                                            Api.getInstance().getService().giveGift(sign[0], sign[1], UserManger.getInstance()
                                                            .user.id,
                                                    videoInfo_select.video_url, data.id, data.gift_money)
                                                    .compose(RxUtils.<BaseData>applySchedulers())
                                                    .subscribe(new Action1<BaseData>() {
                                                        @Override
                                                        public void call(BaseData baseData) {
                                                            if (baseData.isSuccessfull()) {
                                                                ToastUtil.showToast(PlayActivity2.this, "赠送成功");
                                                            } else {
                                                                ToastUtil.showToast(PlayActivity2.this, baseData.msg);
                                                            }
                                                            // The dialog closes after any server reply, success
                                                            // or not; a request error leaves it open.
                                                            presentDialog.dismiss();
                                                        }
                                                    }, new Action1<Throwable>() {
                                                        @Override
                                                        public void call(Throwable throwable) {
                                                            throwable.printStackTrace();
                                                        }
                                                    });
                                        }
                                    });
                                }
                                // Set on every open, because the reused dialog may still hold the
                                // previous video's id.
                                presentDialog.setVideoId(videoInfo_select.video_url);
                                presentDialog.show();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Delegates to the adapter; the parameter shadows the current field and is not stored here.
     */
    public void playVideo(final int current) {
        Log.d(TAG, "playVideo: itemView是空的");
        adapter.playVideo(current);
    }

    /**
     * Requests details for the entry at position, sending the logged-in user's id, or "1" when
     * nobody is logged in. Success goes to action1 and errors are only printed; position must be
     * within mVideoList.
     */
    private void getVideoinfo(final int position, Action1<BaseData<VideoInfo>> action1) {

        String[] data = Utils.getSign();
        mCompositeSubscription.add(Api.getInstance().getService().getVideoinfo(data[0], data[1],
                mVideoList.get(position).video_id, UserManger.getInstance().user != null ? UserManger.getInstance().user.id : "1")
                .compose(RxUtils.<BaseData<VideoInfo>>applySchedulers())
                .subscribe(action1, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Stops only the selected page's player; any other bound players are left as they are.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ----" + current);
        releaseVideo(current);
    }

    /**
     * Destroys every mapped player, then stops the media from the last prepare, if there was one,
     * before the base teardown.
     */
    @Override
    protected void onDestroy() {
        adapter.releaseAllVideo();
        if (list != null) {
            downloadManager.stopDownloadMedias(list);
        }
        super.onDestroy();
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }

    /**
     * Holds one page's player view and wires its share and gift buttons to this activity. The
     * listeners read the view's videoinfo when tapped, so they follow whichever page the holder is
     * bound to at that moment.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        AliyunPlayerView mAliyunPlayerView;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            mAliyunPlayerView = itemView.findViewById(R.id.player_view);
            mAliyunPlayerView.setShareListener(new AliyunPlayerView.ShareListener() {
                @Override
                public void onShare() {
                    // Sharing needs loaded details; until getVideoinfo succeeds for this page, a
                    // tap is only logged.
                    if (mAliyunPlayerView.videoinfo != null) {
                        if (dialog == null) {
                            dialog = new ShareDialog(PlayActivity2.this);
                        }
                        member_id = mAliyunPlayerView.videoinfo.member_id;
                        dialog.setVideoInfo(mAliyunPlayerView.videoinfo);
                        Log.d(TAG, "onShare: " + mAliyunPlayerView.videoinfo.member_id + "," +
                                UserManger.getInstance().user.id);
                        // The delete option is offered only when the logged-in user's id equals
                        // the video's member_id.
                        dialog.showDelete(mAliyunPlayerView.videoinfo.member_id.equals(UserManger.getInstance().user.id));
                        dialog.setShow(mAliyunPlayerView.videoinfo.is_show);
                        dialog.setDownloadListener(new ShareDialog.ActionListener() {
                            @Override
                            public void download(Callback callback) {
                                // Stored for the end of the flow: the mHandler message, onError, a
                                // failed logo save or an already existing file each call it.
                                downloadSuccessCallback = callback;
                                // The downloader tells only the last listener set, which may be another screen.
                                downloadManager.setDownloadInfoListener(PlayActivity2.this);
                                // Preparation reports back in onPrepared, which starts the actual
                                // download.
                                downloadManager.prepareDownloadMedia(mAliyunPlayerView.getAliyunVidSts());
                            }

                            @Override
                            public void delete() {
                                // Deletes the video on the server, sending its video_url as the
                                // id, then updates the feed locally on success.
                                String[] sign = SignUtils.getSign();
                                mCompositeSubscription.add(Api.getInstance().getService()
                                        .deleteVideo(sign[0], sign[1], UserManger.getInstance().user.id,
                                                mAliyunPlayerView.videoinfo.video_url)
                                        .compose(RxUtils.applySchedulers())
                                        .subscribe(new Action1<BaseData>() {
                                            @Override
                                            public void call(BaseData baseData) {
                                                if (baseData.isSuccessfull()) {
                                                    ToastUtils.showToast(PlayActivity2.this, "删除成功");
                                                    // Removes the entry, drops the details cached by
                                                    // position and plays the video now at the current
                                                    // position once the pages are bound again.
                                                    String video_url = mAliyunPlayerView.videoinfo.video_url;
                                                    for (int i = 0; i < mVideoList.size(); i++) {
                                                        if (mVideoList.get(i).video_id.equals(video_url)) {

                                                            mVideoList.remove(i);
                                                            break;
                                                        }
                                                    }
                                                    // Cached details are keyed by position, so after the
                                                    // removal every later key would belong to a
                                                    // different video; clearing the cache makes each
                                                    // page fetch again.
                                                    adapter.videoInfos.clear();
                                                    adapter.notifyDataSetChanged();
                                                    // Keeps current within the shorter list. Example:
                                                    // deleting the last of 3 pages at position 2 leaves
                                                    // 2 items and current becomes 1. Deleting the only
                                                    // item gives -1, which the check below skips.
                                                    current = Math.min(current, mVideoList.size() - 1);
                                                    mRecyclerView.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (current >= 0) {
                                                                playVideo(current);
                                                            }
                                                        }
                                                    }, 500);
                                                } else {
                                                    ToastUtils.showToast(PlayActivity2.this, baseData.msg);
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
                                // Toggles is_show: 1 becomes 0 and any other value becomes 1. The
                                // local flag changes only after the server confirms, so a failure
                                // leaves it as it was.
                                String[] sign = SignUtils.getSign();
                                final int after = mAliyunPlayerView.videoinfo.is_show == 1 ? 0 : 1;
                                mCompositeSubscription.add(Api.getInstance().getService()
                                        .setVideoShow(sign[0], sign[1], UserManger.getInstance().user.id,
                                                mAliyunPlayerView.videoinfo.video_url, after)
                                        .compose(RxUtils.applySchedulers())
                                        .subscribe(new Action1<BaseData>() {
                                            @Override
                                            public void call(BaseData baseData) {
                                                if (baseData.isSuccessfull()) {
                                                    mAliyunPlayerView.videoinfo.is_show = after;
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
                    } else {
                        Log.d(TAG, "onShare: videoinfo is null");
                    }
                }
            });
            mAliyunPlayerView.setGiftListener(new AliyunPlayerView.GiftListener() {
                @Override
                public void onGift(VideoInfo videoInfo) {
                    // The video is recorded before the gift fetch because getGiftInfo and the send
                    // listener both read videoInfo_select.
                    videoInfo_select = videoInfo;
                    getGiftInfo();
                }
            });
        }

        public void pause() {
            if (mAliyunPlayerView != null) {
                mAliyunPlayerView.stop();
            }
        }

        public void release() {
            mAliyunPlayerView.onDestroy();
        }
    }

    /**
     * The players and loaded details are cached by adapter position, not by holder. A holder bound
     * to a new position is moved to it, so each position maps to the player that shows it.
     */
    class MyAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        /**
         * Maps each position to the player view bound there; a view appears under at most one
         * position.
         */
        SparseArray<AliyunPlayerView> players;
        /**
         * Maps each position to the details fetched for it. playVideo fills it, and it is cleared
         * after a delete.
         */
        SparseArray<VideoInfo> videoInfos;

        {
            players = new SparseArray<>();
            videoInfos = new SparseArray<>();
        }


        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            VideoViewHolder holder = new VideoViewHolder(getLayoutInflater().inflate(R.layout.item_play, parent, false));
            Log.d(TAG, "onCreateViewHolder-----+++++: " + players.size());

            return holder;
        }

        /**
         * Binding only records the mapping; nothing is fetched or played until playVideo runs for
         * the position. Example: a holder bound at 0 and then rebound at 3 loses key 0 and gains
         * key 3.
         */
        @Override
        public void onBindViewHolder(@NonNull final VideoViewHolder holder, final int position) {

            Log.d(TAG, "onBindViewHolder: ---------" + (players.get(position) == null) + "," + position);
            // indexOfValue compares by identity, so it finds the slot this holder's view had under
            // its previous position.
            int old = players.indexOfValue(holder.mAliyunPlayerView);
            if (old >= 0) {
                players.removeAt(old);
            }
            players.put(position, holder.mAliyunPlayerView);
        }


        @Override
        public void onViewDetachedFromWindow(@NonNull VideoViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            Log.e(TAG, "onViewDetachedFromWindow: --------------" + holder.getLayoutPosition());
        }

        @Override
        public void onViewAttachedToWindow(@NonNull VideoViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            Log.e(TAG, "onViewAttachedToWindow: ----------" + holder.getLayoutPosition());
        }

        @Override
        public int getItemCount() {
            return mVideoList.size();
        }

        /**
         * Does nothing when no player is bound at current. Otherwise it either fetches the details
         * the first time or passes the cached details to the player, and in both cases the player
         * receives them through setVideoInfo.
         */
        public void playVideo(final int current) {

            final AliyunPlayerView aliyunPlayerView = players.get(current);
            if (aliyunPlayerView != null) {
                final VideoInfo info = videoInfos.get(current);
                Log.d(TAG, "playVideo: ----" + current + "," + (aliyunPlayerView.videoinfo == null));
                // Detail for a position is fetched at most once. After a success it is cached in
                // videoInfos, and later selections reuse it.
                if (info == null) {
                    // A failed fetch caches nothing, so the next selection of this position
                    // fetches again.
                    aliyunPlayerView.showLayer();
                    getVideoinfo(current, new Action1<BaseData<VideoInfo>>() {
                        @Override
                        public void call(BaseData<VideoInfo> data) {
                            if (data.isSuccessfull()) {
                                // The player captured before the request receives the details,
                                // whichever position it holds when the reply arrives.
                                videoInfos.put(current, data.data);
                                aliyunPlayerView.setVideoInfo(data.data);
                                Log.d(TAG, "call: " + data.data.video_title);
                            }
                        }
                    });
                } else {
                    Log.d(TAG, "playVideo: with replay" + aliyunPlayerView.videoinfo.video_title);
                    aliyunPlayerView.setVideoInfo(info);
                }
            }
        }

        /**
         * Stop only: the player stays in players, so the same view can be used again for this
         * position.
         */
        public void releaseVideo(int position) {
            Log.d(TAG, "releaseVideo: -----" + position + ",total count = " + getItemCount() + ",list size=" + players.size());
            if (players.get(position) != null) {
                players.get(position).stop();
            }
        }

        /**
         * Destroys every mapped player and drops each slot's reference; onDestroy calls it.
         */
        public void releaseAllVideo() {
            Log.d(TAG, "releaseAllVideo: " + players.size());
            // Slots are nulled after onDestroy but remain in the SparseArray, so players.size() is
            // unchanged.
            for (int i = 0; i < players.size(); i++) {

                players.valueAt(i).onDestroy();
                players.setValueAt(i, null);
            }
        }
    }


    /**
     * Set by the share dialog's download action; it stays null until the first download is
     * started.
     */
    private Callback downloadSuccessCallback;
    /**
     * Downloader obtained in onCreate. Its listener is set back to this activity before each
     * download.
     */
    private AliyunDownloadManager downloadManager;

    /**
     * Media from the last prepare, stopped in onDestroy; null if no download was ever prepared.
     */
    List<AliyunDownloadMediaInfo> list;

    /**
     * Only the first prepared media is used. If its save path already exists, the download is
     * skipped and the callback fires at once, with no loading dialog and no watermark pass.
     * Otherwise the media is added and started, which leads to onStart and then to onCompletion or
     * onError. An empty or null list is only logged.
     */
    @Override
    public void onPrepared(List<AliyunDownloadMediaInfo> mediaInfos) {
        Log.d(TAG, "onPrepared: ----");
        Log.d(TAG, "DownloadDialog: " + downloadManager.getSaveDir());
        Log.d(TAG, "DownloadDialog: " + AliyunDownloadMediaInfo.getJsonFromInfos(mediaInfos));

        list = mediaInfos;

        if (mediaInfos != null && mediaInfos.size() > 0) {
            File file = new File(mediaInfos.get(0).getSavePath());
            if (!file.exists()) {
                downloadManager.addDownloadMedia(mediaInfos.get(0));
                downloadManager.startDownloadMedia(mediaInfos.get(0));
            } else {
                Log.d(TAG, "playactivity download: 文件已经下载了");
                if (downloadSuccessCallback != null) {
                    downloadSuccessCallback.callback();
                }
            }
        } else {
            Log.d(TAG, "download: " + (mediaInfos == null));
        }
    }

    @Override
    public void onStart(AliyunDownloadMediaInfo info) {
        Log.d(TAG, "onStart:---- ");

        // The dialog is created only while the activity is not finishing, so downloadDialog can
        // stay null; every dismiss checks for that.
        if (!isFinishing()) {
            //开始下载
            downloadDialog = LoadingDialog.createLoadingDialog(PlayActivity2.this, "正在下载...");
        }
    }

    @Override
    public void onProgress(AliyunDownloadMediaInfo info, int progress) {

    }

    @Override
    public void onStop(AliyunDownloadMediaInfo info) {
        Log.d(TAG, "onStop: ----");

    }

    /**
     * Writes the id image for member_id and then the logo. If the logo is written, the download is
     * watermarked on a worker thread into the DCIM folder as member_id plus .mp4, so member_id 42
     * gives 42.mp4, and the result comes back through mHandler. Otherwise the flow ends here with
     * the dialog closed and the callback notified.
     */
    @Override
    public void onCompletion(AliyunDownloadMediaInfo info) {
        final String bitmap = ImgUtils.saveIdBitmap(this, member_id);
        boolean result = ImgUtils.saveLogoBitmap(this);
        if (result) {

            Log.e("tag", "url:" + info.getSavePath());
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM);
            File file = new File(folder, member_id + ".mp4");
            Log.e("tag", "url:" + file.getAbsolutePath());
            // Passed to makeVideo as img, which becomes FFmpeg's second input.
            final String img = Environment.getExternalStorageDirectory() + "/xiugao_logo.gif";
            final String save = file.getAbsolutePath();

            makeVideo(info.getSavePath(), img, bitmap, save);
        } else {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
            if (downloadSuccessCallback != null) {
                downloadSuccessCallback.callback();
            }
            ToastUtils.showToast(PlayActivity2.this, "下载失败");
        }


    }

    /**
     * Closes the dialog and notifies the callback but shows no toast; code, msg and extra only go
     * to the log.
     */
    @Override
    public void onError(AliyunDownloadMediaInfo info, int code, String msg, String extra) {
        Log.d(TAG, "onError: ----" + code + "," + msg + "," + extra);
        if (downloadDialog != null)
            downloadDialog.dismiss();
        if (downloadSuccessCallback != null) {
            downloadSuccessCallback.callback();
        }
    }

    @Override
    public void onWait(AliyunDownloadMediaInfo info) {
        Log.d(TAG, "onWait: ---");

    }

    @Override
    public void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index) {
        Log.d(TAG, "onM3u8IndexUpdate: ----");

    }

    /**
     * Runs FFmpeg on a pool thread. Input 0 is the video. Input 1, img, is scaled to 178x40 and
     * overlaid at x 0, y 30. Input 2, idImg, is scaled to 100x30 and overlaid at x 15, y 75 on
     * that result. The video is re-encoded at a 2048k bitrate, and the audio is copied unchanged
     * into out.
     */
    private void makeVideo(final String video, final String img, final String idImg, final String out) {

        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                FFmpegKit.execute(new String[]{"ffmpeg", "-i", video, "-i", img, "-i",
                        idImg, "-filter_complex", "[1:v]scale=178:40[img1];[2:v]scale=100:30[img2];" +
                        "[0:v][img1]overlay=0:30[bkg];[bkg][img2]overlay=15:75", "-b", "2048k", "-codec:a",
                        "copy", out}, new FFmpegKit.KitInterface() {
                    @Override
                    public void onStart() {
                        Log.e("FFmpegLog LOGCAT", "FFmpeg 命令行开始执行了...");
                    }

                    @Override
                    public void onProgress(int progress) {
                        Log.e("FFmpegLog LOGCAT", "done comFFmpeg 命令行执行进度..." + progress);
                    }

                    @Override
                    public void onEnd(int result) {
                        Log.e("FFmpegLog LOGCAT", "FFmpeg 命令行执行完成...");
                        // The source download is deleted only once the watermarked copy is written;
                        // the message carries the result code.
                        File file = new File(video);
                        if (result == 0 && file.isFile() && file.exists()) {
                            file.delete();
                        }
                        mHandler.obtainMessage(result).sendToTarget();
                    }
                });
            }
        });
    }
}
