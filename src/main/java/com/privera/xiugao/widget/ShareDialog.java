/*
 * Bottom sheet dialog with share, report, link, download, delete and visibility actions for one
 * video. The constructor inflates the layout and binds the views, so it must be given an Activity
 * context. Callers then supply the video with setVideoInfo and an ActionListener with
 * setDownloadListener, and may switch the owner-only rows with showDelete and the visibility icon
 * and label with setShow. Every click handler dismisses first. Report and link act on the video
 * directly, while delete, privalege and each share or download option go to the listener and are
 * skipped when no listener is set.
 */
package com.privera.xiugao.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privera.xiugao.R;
import com.privera.xiugao.bean.VideoInfo;
import com.privera.xiugao.ui.ReportCategoryActivity;
import com.privera.xiugao.utils.ActivityUtils;
import com.privera.xiugao.utils.Callback;
import com.privera.xiugao.utils.QROrderUtils;

// 分享 举报 下载 sheetdialog
public class ShareDialog extends Dialog{
    /**
     * Kept from the constructor's cast; the report action starts its next screen from it.
     */
    private Activity mActivity;
    private VideoInfo videoInfo;
    /**
     * Receives delete, visibility and download requests; it may still be null when a click
     * arrives.
     */
    ActionListener downloadListener;
    @Bind(R.id.delete)
    LinearLayout deleteLayout;
    @Bind(R.id.privalege)
    LinearLayout privalegeLayout;
    @Bind(R.id.lock)
    ImageView lockIv;
    @Bind(R.id.privalege_text)
    TextView privalegeTv;

    public ShareDialog(Context context) {
        super(context);
        // Any context that is not an Activity, such as an application context, throws
        // ClassCastException here.
        mActivity = (Activity) context;
        init();
    }

    public void setVideoInfo(VideoInfo video){
        videoInfo = video;
    }

    public void setDownloadListener(ActionListener listener){
        downloadListener = listener;
    }

    /**
     * requestWindowFeature must come before setContentView, and ButterKnife.bind(this) needs the
     * content view in place to find its ids.
     */
    public void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        ButterKnife.bind(this);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);  //sheet dialog显示在底部
            window.setBackgroundDrawable(null); //这句话和背景透明作用一样
            // Width is set to match parent so the sheet spans the screen; setAttributes applies
            // the changed params to the window.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度充满父布局
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.SharePopupWindow);
        }

    }

    /**
     * 自己的作品才显示删除
     */
    public void showDelete(boolean isShow){
        // Both rows change together; INVISIBLE rather than GONE keeps their space, so the sheet's
        // height does not change.
        if(isShow){
            deleteLayout.setVisibility(View.VISIBLE);
            privalegeLayout.setVisibility(View.VISIBLE);
        }else {
            deleteLayout.setVisibility(View.INVISIBLE);
            privalegeLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setShow(int show){
        // Only 1 selects share_lock with 公开; any other value, e.g. 0 or 2, gives share_lock2 with
        // 私密.
        if(show==1){
            lockIv.setImageResource(R.mipmap.share_lock);
            privalegeTv.setText("公开");
        }else {
            lockIv.setImageResource(R.mipmap.share_lock2);
            privalegeTv.setText("私密");
        }
    }

    /**
     * Overrides Dialog.cancel, which Dialog also calls on back press, so those paths only dismiss
     * and skip Dialog's cancel message.
     */
    @Override
    @OnClick(R.id.cancel)
    public void cancel() {
        dismiss();
    }


    @OnClick(R.id.jvbao)
    public void jvbao(){
        // With no video set, the dialog just closes.
        dismiss();
        if(videoInfo!=null){
            // The report screen receives the video's video_url under the key video_url.
            ActivityUtils.from(mActivity)
                    .to(ReportCategoryActivity.class)
                    .extra("video_url", videoInfo.video_url)
                    .defaultAnimate()
                    .go();
        }
    }

    @OnClick(R.id.delete)
    public void delete(){
        dismiss();
        if(downloadListener!=null){
            downloadListener.delete();
        }
    }

    @OnClick(R.id.privalege)
    public void privalege(){
        dismiss();
        if(downloadListener!=null){
            downloadListener.setShow();
        }
    }

    @OnClick({R.id.weixin_friends,R.id.weixin_circle})
    public void weixin(){
        dismiss();
        if(downloadListener!=null){
            // The app opens only inside the callback, that is, once the listener calls back after
            // its download; if the listener never calls it, nothing is launched.
            downloadListener.download(new Callback() {
                @Override
                public void callback() {
                    Log.d("ShareDialog", "onDownloadSuccess: ---");
                    // getLaunchIntentForPackage returns null when the package is not installed, so
                    // the check turns a missing app into a no-op.
                    Intent intent=    getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    if(intent!=null){
                        getContext().startActivity(intent);
                    }
                }
            });

        }
    }

    @OnClick({R.id.qq,R.id.qqzone})
    public void qq(){
        dismiss();
        if(downloadListener!=null){
            // Same flow as weixin, with a different target package.
            downloadListener.download(new Callback() {
                @Override
                public void callback() {
                    Log.d("ShareDialog", "onDownloadSuccess: ---");
                    Intent intent=    getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                    if(intent!=null){
                        getContext().startActivity(intent);
                    }
                }
            });

        }
    }

    @OnClick(R.id.weibo)
    public void weibo(){
        dismiss();
        if(downloadListener!=null){
            // Same flow as weixin, with a different target package.
            downloadListener.download(new Callback() {
                @Override
                public void callback() {
                    Log.d("ShareDialog", "onDownloadSuccess: ---");
                    Intent intent=    getContext().getPackageManager().getLaunchIntentForPackage("com.sina.weibo");
                    if(intent!=null){
                        getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    @OnClick(R.id.link)
    public void link(){
        dismiss();
        if(videoInfo!=null){
            // Passes the video's comment_url to QROrderUtils.savePicture; without a video nothing
            // happens.
            QROrderUtils.savePicture(getContext(),videoInfo.comment_url);
        }
    }

    @OnClick(R.id.download)
    public void download(){
        dismiss();
        if(downloadListener!=null){
            // The callback only logs, so unlike the share actions no app opens after the download.
            downloadListener.download(new Callback() {
                @Override
                public void callback() {
                    Log.d("ShareDialog", "onDownloadSuccess: ---");
                }
            });
        }
    }

    public void downloadVideo(){
        if(videoInfo!=null){

        }
    }

    /**
     * Implemented by the host; download gets a Callback that the dialog's share actions rely on
     * being called when the work is done.
     */
    public interface ActionListener{

        void download(Callback callback);  //下载完成后要做的

        void delete();

        /**
         * Takes no argument, so the host must know the current visibility itself.
         */
        void setShow();

    }
}
