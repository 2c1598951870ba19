/*
 * Plays one short video through an Aliyun VOD player drawn on a SurfaceView, with the author,
 * title and counts overlaid. The constructor inflates and binds the layout, creates the player
 * with this view as its listener, and hooks the Love layout's tap and like callbacks. setVideoInfo
 * then fills the labels and prepares an STS source. Prepare hides the cover and starts playback,
 * the first frame starts a one-second Handler loop feeding the progress bar, and completion
 * replays. Follow, like, comment, share and gift taps need a signed-in user, otherwise opening the
 * login screen.
 */
package com.privera.xiugao.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.svideo.base.utils.SignUtils;
import com.aliyun.svideo.base.utils.UserManger;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.bumptech.glide.Glide;
import com.privera.xiugao.R;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.bean.BaseData;
import com.privera.xiugao.bean.VideoInfo;
import com.privera.xiugao.ui.BrowserActivity;
import com.privera.xiugao.ui.LoginActivity;
import com.privera.xiugao.utils.ActivityUtils;
import com.privera.xiugao.utils.RxUtils;
import com.privera.xiugao.utils.ToastUtils;
import com.privera.xiugao.utils.Utils;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

public class AliyunPlayerView extends FrameLayout implements SurfaceHolder.Callback, IAliyunVodPlayer.OnPreparedListener, IAliyunVodPlayer.OnFirstFrameStartListener, IAliyunVodPlayer.OnSeekCompleteListener,IAliyunVodPlayer.OnCompletionListener, IAliyunVodPlayer.OnBufferingUpdateListener ,IAliyunVodPlayer.OnErrorListener{


    @Bind(R.id.layer)
    View layerIv; //视频截图封面

    @Bind(R.id.user_name)
    TextView usernameTv; //用户名

    @Bind(R.id.heart_text)
    TextView zanNumTv; //赞数目

    @Bind(R.id.heart_iv)
    ImageView heartIv; //赞图标

    @Bind(R.id.focus)
    Button focusBtn; //关注

    /**
     * Receives taps on the video area; the constructor sets its pause callback to toggle playback
     * and its like callback to toggle the like.
     */
    @Bind(R.id.love_layout)
    Love loveLayout;

    @Bind(R.id.control_view) //控制栏
    LinearLayout controlLayout;

    @Bind(R.id.comment_text) //评论
    TextView commentNumTv;

    @Bind(R.id.video_title) //视频标题
    TextView videoTitleTv;

    @Bind(R.id.user_photo) //用户头像
    RoundImageView photoIv;

    @Bind(R.id.surface_view)
    SurfaceView mSurfaceView;

    @Bind(R.id.status)
    ImageButton statusIv; //播放手柄

    @Bind(R.id.progressbar)
    ProgressBar progressBar;


    private String TAG = "AliyunPlayerView";
    /**
     * Kept from the last setVideoInfo so callers can read the source being prepared through
     * getAliyunVidSts.
     */
    AliyunVidSts mAliyunVidSts;
    public VideoInfo videoinfo;
    /**
     * Starts true because autoplay and onPrepared begin playback without going through start();
     * the Love tap callback reads it to choose between pausing and resuming.
     */
    public boolean playing = true;
    public boolean zan = false;
    public ShareListener shareListener;
    public GiftListener giftListener;

    public AliyunPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public AliyunPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation must come before ButterKnife.bind so the ids exist, and binding before getHolder
     * so mSurfaceView is set; the player is built here so it exists before setVideoInfo or any
     * surface callback uses it.
     */
    public AliyunPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.activity_play, this);
        ButterKnife.bind(this,this);

        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);

        mAliyunVodPlayer = new AliyunVodPlayer(getContext());
        mAliyunVodPlayer.disableNativeLog();
        mAliyunVodPlayer.setAutoPlay(true);
        mAliyunVodPlayer.setOnPreparedListener(this);
        mAliyunVodPlayer.setOnCompletionListener(this);
        mAliyunVodPlayer.setOnBufferingUpdateListener(this);
        mAliyunVodPlayer.setOnFirstFrameStartListener(this);
        mAliyunVodPlayer.setOnSeekCompleteListener(this);
        mAliyunVodPlayer.setOnErrorListener(this);
        // The holder is attached even if its surface is not created yet; surfaceCreated attaches
        // it again once it is.
        mAliyunVodPlayer.setDisplay(holder);
       loveLayout.setOnPause(new com.privera.xiugao.utils.Callback() {
            @Override
            public void callback() {
                Log.d(TAG, "callback: "+(mAliyunVodPlayer!=null)+","+playing);
                // A tap on the video pauses when the flag says playing and resumes otherwise; with
                // a null player the tap is ignored.
                if (mAliyunVodPlayer != null) {
                    if(playing){
                        onPause();
                    }else {
                        start();
                    }
                }
            }
        });
       loveLayout.setOnZan(new Love.ZanListener() {
            @Override
            public void onZan(int x,int y) {
                Log.d(TAG, "onZan: " + videoinfo.is_zan);
               // The local like flag is flipped first, and the heart animation plays at the tap
               // point only when going to liked; praise then asks the server, whose reply decides
               // the icon and count.
               if(videoinfo.is_zan==1){
                   videoinfo.is_zan = 0;
               }else{
                   videoinfo.is_zan = 1;
                   loveLayout.zan(x,y);
               }
               praise();
            }
        });
    }
    /**
     * Releases the current player, then builds a new one with the same settings and listeners as
     * the constructor. Call this before setVideoInfo when the view is reused for another video.
     */
    public void init(){
        mAliyunVodPlayer.release();
        mAliyunVodPlayer = new AliyunVodPlayer(getContext());
        mAliyunVodPlayer.disableNativeLog();
        mAliyunVodPlayer.setAutoPlay(true);
        mAliyunVodPlayer.setOnPreparedListener(this);
        mAliyunVodPlayer.setOnCompletionListener(this);
        mAliyunVodPlayer.setOnBufferingUpdateListener(this);
        mAliyunVodPlayer.setOnFirstFrameStartListener(this);
        mAliyunVodPlayer.setOnSeekCompleteListener(this);
        mAliyunVodPlayer.setOnErrorListener(this);
        mAliyunVodPlayer.setDisplay(mSurfaceView.getHolder());
    }
    public void showLayer(){
        layerIv.setVisibility(VISIBLE);
    }

    public void setVideoInfo(VideoInfo videoinfo){
        this.videoinfo = videoinfo;
        usernameTv.setText(this.videoinfo.nickname);
        zanNumTv.setText(this.videoinfo.zan);
        commentNumTv.setText(this.videoinfo.comment);
        Glide.with(getContext())
                .load(this.videoinfo.profile_photo)
                .into(photoIv);
        videoTitleTv.setText(this.videoinfo.video_title);
        // The follow button is hidden when the signed-in user owns the video; with nobody signed
        // in it stays visible and shows the state from is_focus, where 1 means followed.
        if(UserManger.getInstance().user!=null&&videoinfo.member_id.equals(UserManger.getInstance().user.id)){
            focusBtn.setVisibility(GONE);
        }else {
            focusBtn.setVisibility(VISIBLE);
            focusBtn.setText(this.videoinfo.is_focus==1?"已关注":"关注");
        }
        if(videoinfo.is_zan==1){
            // Tinting a mutated copy keeps the shared heart drawable used elsewhere untinted; when
            // is_zan is not 1 the icon is left as it currently is.
            Drawable drawable = getResources().getDrawable(R.mipmap.heart).mutate();
            drawable = Utils.tintDrawable(drawable,ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            heartIv.setImageDrawable(drawable);
        }

        statusIv.setVisibility(GONE);

        // The video's video_url is used as the vid and the three STS credentials come from its
        // token; prepareAsync returns at once and onPrepared follows when the source is ready.
        mAliyunVidSts = new AliyunVidSts();
        mAliyunVidSts.setVid(this.videoinfo.video_url);
        mAliyunVidSts.setAcId(this.videoinfo.token.AccessKeyId);
        mAliyunVidSts.setAkSceret(this.videoinfo.token.AccessKeySecret);
        mAliyunVidSts.setSecurityToken(this.videoinfo.token.SecurityToken);
        mAliyunVodPlayer.prepareAsync(mAliyunVidSts);
        Log.d(TAG, "setVideoInfo: 准备开始播放");

    }
    public AliyunVidSts getAliyunVidSts(){
        return mAliyunVidSts;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setGiftListener(GiftListener giftListener) {
        this.giftListener = giftListener;
    }

    @OnClick(R.id.status)
    public void play(){
        // Resumes only from the Paused state, so a tap in any other state does nothing.
        if(mAliyunVodPlayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused){
            mAliyunVodPlayer.start();
            statusIv.setVisibility(GONE);
            playing = true;
        }
    }

    AliyunVodPlayer mAliyunVodPlayer;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is recreated whenever it is destroyed, so each new holder is handed to the
        // player here.
        mAliyunVodPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Lets the player adapt its output to the new surface size.
        mAliyunVodPlayer.surfaceChanged();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onCompletion() {
        Log.d(TAG, "onCompletion: ----");
        // Restarting from the beginning makes the video loop until it is paused, stopped or
        // released.
        mAliyunVodPlayer.replay();
    }

    @Override
    public void onError(int what, int extra, String message) {
        Log.d(TAG, "onError 错误: "+what+","+extra+","+message);
    }

    @Override
    public void onFirstFrameStart() {
        Log.d(TAG, "onFirstFrameStart: ---");
        // The progress loop starts only once frames are on screen, not at prepare.
        startProgressUpdateTimer();
    }

    @Override
    public void onPrepared() {
        // The cover stays until the video is ready; showLayer brings it back.
        layerIv.setVisibility(GONE);
        // The max is the duration cast to int, and each tick sets progress from getCurrentPosition
        // in the same units, so the bar is full at the end of the video.
        progressBar.setMax((int) mAliyunVodPlayer.getDuration());
        Log.d("PlayActivity", "onPrepared: 准备成功---"+mAliyunVodPlayer.getDuration()+","+videoinfo.video_title);
        mAliyunVodPlayer.start();
    }

    public void replay() {
        mAliyunVodPlayer.replay();
        statusIv.setVisibility(GONE);
    }

    public void onPause() {
        // Acts only while the player reports playing, so a pause during preparation leaves the
        // flag and the play button unchanged.
        if(mAliyunVodPlayer.isPlaying()){
            mAliyunVodPlayer.pause();
            statusIv.setVisibility(VISIBLE);
            playing = false;
        }
    }

    public void stop() {
        mAliyunVodPlayer.stop();
    }
    public void start(){
        mAliyunVodPlayer.start();
        // INVISIBLE keeps the button's layout space, unlike the GONE that play() uses.
        statusIv.setVisibility(INVISIBLE);
        playing = true;
    }

    /**
     * Call when the host is finished with the view: release frees the player, and removing the
     * pending tick stops the progress loop from rescheduling itself.
     */
    public void onDestroy() {
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.release();
        }
        stopProgressUpdateTimer();
    }

    @OnClick(R.id.user_photo)
    public void userinfo(){
        // Opens the author's profile page in BrowserActivity, with member_id as the query id and
        // nickname as the title; this path has no sign-in check.
        ActivityUtils.from(getContext()).to(BrowserActivity.class)
                .extra("url", "https://app.example/others_index?id="+ videoinfo.member_id)
                .extra("title", videoinfo.nickname)
                .go();
    }

    @OnClick(R.id.focus)
    public void focus(){
        if(UserManger.getInstance().user!=null){
            String[] sign = SignUtils.getSign();
            // The request carries the first two sign entries, the current user id and the author's
            // member_id; the server toggles the follow and its msg says which way it went.
            Api.getInstance().getService()
                    .focus(sign[0],sign[1],UserManger.getInstance().user.id, videoinfo.member_id)
                    .compose(RxUtils.<BaseData>applySchedulers())
                    .subscribe(new Action1<BaseData>() {
                        @Override
                        public void call(BaseData data) {
                            // Only code 0 with one of the two expected messages changes the label;
                            // any other reply is ignored, and a network error is only printed.
                            if(data.code==0){
                                if(data.msg.equals("关注成功")){
                                    focusBtn.setText("已关注");
                                }else if(data.msg.equals("取消关注成功")){
                                    focusBtn.setText("关注");
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }else {
            ActivityUtils.from(getContext())
                    .to(LoginActivity.class)
                    .defaultAnimate()
                    .go();
        }
    }
   @OnClick(R.id.heart)
    public void heart() {
        Log.d(TAG, "heart: ---"+(UserManger.getInstance().user!=null));
        praise();
    }
    /**
     * Reached from both the heart tap and the Love like callback. The server toggles the like for
     * this user and video, and its msg, not the local is_zan, decides whether the icon is tinted
     * and which way the count moves.
     */
    public void praise(){
       Log.d(TAG, "praise heart: ---"+(UserManger.getInstance().user!=null));
        if(UserManger.getInstance().user!=null){
            String[] signArray = Utils.getSign();
            Api.getInstance().getService().praise(signArray[0],
                    signArray[1],
                    UserManger.getInstance().user.id, videoinfo.member_id, videoinfo.video_url)
                    .compose(RxUtils.<BaseData>applySchedulers())
                    .subscribe(new Action1<BaseData>() {
                        @Override
                        public void call(BaseData data) {
                            if(data.isSuccessfull()){
                                if(data.msg.equals("赞成功")){
                                    Drawable drawable = getResources().getDrawable(R.mipmap.heart).mutate();
                                    heartIv.setImageDrawable(Utils.tintDrawable(drawable,ColorStateList.valueOf(getResources().getColor(R.color.colorAccent))));
                                    // zan must hold a decimal integer string: with "12", a like
                                    // shows and stores "13" and a later unlike goes back to "12";
                                    // parseInt throws on anything else.
                                    zanNumTv.setText(String.valueOf(Integer.parseInt(videoinfo.zan)+1));
                                    videoinfo.zan=String.valueOf(Integer.parseInt(videoinfo.zan)+1);
                                }else if(data.msg.equals("取消赞成功")){
                                    heartIv.setImageDrawable( getResources().getDrawable(R.mipmap.heart));
                                    zanNumTv.setText(String.valueOf(Integer.parseInt(videoinfo.zan)-1));
                                    videoinfo.zan=String.valueOf(Integer.parseInt(videoinfo.zan)-1);
                                }
                            }else {
                                // For a failed reply the server's msg is shown as a toast.
                                ToastUtils.showToast(getContext(),data.msg);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }else {
            ActivityUtils.from(getContext())
                    .to(LoginActivity.class)
                    .defaultAnimate()
                    .go();
        }
    }

    @OnClick(R.id.comment)
    public void comment(){
        // Opens the video's comment_url in BrowserActivity for a signed-in user.
        if(UserManger.getInstance().user!=null){
            ActivityUtils.from(getContext()).to(BrowserActivity.class)
                    .extra("url", videoinfo.comment_url)
                    .extra("title", "评论")
                    .defaultAnimate()
                    .go();
        }else {
            ActivityUtils.from(getContext())
                    .to(LoginActivity.class)
                    .defaultAnimate()
                    .go();
        }
    }
    @OnClick(R.id.share)
    public void share() {
        // Share and gift only notify the host through an optional listener, so with none set a
        // signed-in tap does nothing.
        if(UserManger.getInstance().user!=null){
            if(shareListener!=null){
                shareListener.onShare();
            }
        }else {
            ActivityUtils.from(getContext())
                    .to(LoginActivity.class)
                    .defaultAnimate()
                    .go();
        }

    }

    @OnClick(R.id.gift)
    public void gift(){
        if(UserManger.getInstance().user!=null){
            if (giftListener!=null){
                giftListener.onGift(videoinfo);
            }
        }else {
            ActivityUtils.from(getContext())
                    .to(LoginActivity.class)
                    .defaultAnimate()
                    .go();
        }

    }

    private void startProgressUpdateTimer() {
        // Any pending tick is removed before the next is queued, so repeated calls keep a single
        // one-second tick instead of stacking several.
        if (mProgressUpdateTimer != null) {
            mProgressUpdateTimer.removeMessages(0);
            mProgressUpdateTimer.sendEmptyMessageDelayed(0, 1000);
        }
    }
    private void stopProgressUpdateTimer() {
        if (mProgressUpdateTimer != null) {
            mProgressUpdateTimer.removeMessages(0);
        }
    }
    /**
     * Holds the view weakly so queued messages don't keep a detached view alive; what 0 is the
     * progress tick and what 1 pauses playback.
     */
    private static class ProgressUpdateTimer extends Handler {

        private WeakReference<AliyunPlayerView> viewWeakReference;

        ProgressUpdateTimer(AliyunPlayerView view) {
            viewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AliyunPlayerView view = viewWeakReference.get();
                if (view != null) {
                    view.handleProgressUpdateMessage(msg);
                }
            }else if(msg.what==1){
                viewWeakReference.get().onPause();
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Built as a field initializer, so it exists before the constructor body runs and is bound to
     * the looper of the thread creating the view.
     */
    private ProgressUpdateTimer mProgressUpdateTimer = new ProgressUpdateTimer(this);
    /**
     * Each tick copies the current position into the bar and schedules the next, so the loop runs
     * until stopProgressUpdateTimer removes the pending message.
     */
    private void handleProgressUpdateMessage(Message msg) {
        if (mAliyunVodPlayer != null) {
            Log.d(TAG, "handleProgressUpdateMessage: "+mAliyunVodPlayer.getCurrentPosition());
            progressBar.setProgress((int) mAliyunVodPlayer.getCurrentPosition());
        }
        startProgressUpdateTimer();
    }

    /**
     * Implemented by the host screen; share() calls onShare only for a signed-in user.
     */
    public interface ShareListener {
        void onShare();
    }
    /**
     * gift() passes the current videoinfo to the host.
     */
    public interface GiftListener{
        void onGift(VideoInfo videoInfo);
    }

}
