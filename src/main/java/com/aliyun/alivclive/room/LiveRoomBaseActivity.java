package com.aliyun.alivclive.room;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alivc.auth.AlivcSts;
import com.alivc.interactive.listener.IAlivcInteractiveNotifyListener;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.AlivcLiveEnvironment;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.room.constants.AlivcLiveRole;
import com.alivc.live.room.interactive.config.AlivcInteractiveLiveRoomConfig;
import com.alivc.live.room.interactive.config.AlivcLiveRegion;
import com.alivc.live.room.interactive.impl.AlivcInteractiveLiveRoom;
import com.alivc.live.room.listener.IAlivcAuthListener;
import com.alivc.live.room.listener.IAlivcLiveRoomNotifyListener;
import com.alivc.live.room.model.AlivcLiveScalingMode;
import com.alivc.live.room.model.AlivcPlayInfo;
import com.aliyun.alivclive.R;
import com.aliyun.alivclive.room.controlview.AlivcLiveActionView;
import com.aliyun.alivclive.utils.HandleUtils;
import com.aliyun.alivclive.utils.http.AlivcStsManager;
import com.aliyun.common.utils.ToastUtil;
import com.privera.xiugao.bean.StsToken;

import rx.functions.Action1;

/**
 * What the watch and host screens share: the live room, inited for the user-defined region and
 * logged in with the STS that AlivcStsManager holds, which is renewed through AlivcStsManager when
 * the room says it is running out; the chat list and like count fed by the room's notices; the
 * kick-out and forbid notices; the action bar wired to the room calls of the same names, and its
 * share button to the phone's share sheet; and quitting and releasing the room when the screen goes.
 */
public abstract class LiveRoomBaseActivity extends AppCompatActivity {

    /**
     * The app's id with the live-room service.
     */
    private static final String APP_ID = "xiugao-live";

    /**
     * The same config object supplies the share button's play resolution and URL type, so those
     * match what the room was inited with.
     */
    private final AlivcInteractiveLiveRoomConfig mConfig = new AlivcInteractiveLiveRoomConfig();
    protected AlivcInteractiveLiveRoom mLiveRoom;
    protected ArrayAdapter<String> mChatAdapter;
    /**
     * Set once the room has been entered, and cleared when the room has quit itself.
     */
    protected volatile boolean mInRoom;
    private TextView mLikeCountTv;
    private String mUserId;
    /** The room's title, after its host: "主播安安的直播间". */
    private String mTitle;
    private boolean mLogEnabled;
    private AlivcLiveScalingMode mScalingMode = AlivcLiveScalingMode.AlivcLiveScalingModeAspectFit;

    /**
     * Creates the room, inits and logs it in, and binds the chat list, the like count and the action
     * bar of the layout already set. userId is the uid this screen enters the room with, hostName
     * the nickname of the room's host.
     */
    protected void initRoom(String userId, String hostName, AlivcLiveRole role) {
        mUserId = userId;
        mTitle = hostName + "的直播间";
        // initRoom must come after setContentView, because it looks up the list, like count, close
        // and action views in that layout.
        mChatAdapter = new ArrayAdapter<>(this, R.layout.item_chat);
        ((ListView) findViewById(R.id.chat_list)).setAdapter(mChatAdapter);
        mLikeCountTv = (TextView) findViewById(R.id.like_count);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The service's API and IM hosts are the alivc.live.endpoint and alivc.live.imHost system
        // properties, and the Shanghai region's when they are not set.
        AlivcLiveRegion region = AlivcLiveRegion.REGION_USERDEFINE;
        region.setUserDefineLvbHost(System.getProperty("alivc.live.endpoint",
                AlivcLiveEnvironment.ENV_SHANGHAI.getLvbHost()));
        region.setUserDefineIMHost(System.getProperty("alivc.live.imHost",
                AlivcLiveEnvironment.ENV_SHANGHAI.getIMHost()));
        mLiveRoom = new AlivcInteractiveLiveRoom();
        mLiveRoom.setAlivcLiveRegion(region);
        mLiveRoom.init(this, APP_ID, mConfig);
        // The auth listener is set before login, so the STS given to login is already covered by
        // renewal.
        mLiveRoom.setAuthListener(mAuthListener);
        // Login uses whatever STS AlivcStsManager holds at this moment; later STSs arrive through
        // mAuthListener.
        mLiveRoom.login(sts(AlivcStsManager.getInstance().getStsToken()));
        mLiveRoom.setInteractiveNotifyListener(mInteractiveListener);
        mLiveRoom.setLiveRoomNotifyListener(mRoomListener);

        AlivcLiveActionView actionView = (AlivcLiveActionView) findViewById(R.id.action_view);
        actionView.setAlivcLiveRole(role);
        actionView.setLiveActionClick(mActionClick);
    }

    private static AlivcSts sts(StsToken token) {
        // The fields map one to one, and Expiration is passed on as the expiry text unchanged.
        return new AlivcSts(token.AccessKeyId, token.AccessKeySecret, token.SecurityToken, token.Expiration);
    }

    /**
     * A chat line: the sender's nickname, sent along as the message's user data, or else their uid.
     */
    protected String chatLine(String userId, String nickName, String content) {
        // An empty or null nickname falls back to the uid. For example, uid "u1" with no nickname
        // and "hi" gives "u1：hi". The colon is full-width.
        return (nickName == null || nickName.isEmpty() ? userId : nickName) + "：" + content;
    }

    /**
     * Quits the room, then releases it. Release drops the room's session, so it waits until the
     * quit requests are answered; a room never entered has nothing to quit.
     */
    @Override
    protected void onDestroy() {
        // super runs first. If the room was never entered, or was left through kick-out, it is
        // released at once without a quit.
        super.onDestroy();
        if (!mInRoom) {
            mLiveRoom.release();
            return;
        }
        mLiveRoom.quit(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
            @Override
            public void onSuccess(AlivcCommonSuccess success) {
                // A failed quit still releases, so the room never outlives the screen.
                release();
            }

            @Override
            public void onFailure(AlivcCommonError error) {
                release();
            }

            private void release() {
                // The quit callback may arrive off the main thread; release is posted to it.
                HandleUtils.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mLiveRoom.release();
                    }
                });
            }
        });
    }

    /**
     * When the room's STS is about to run out, or has, a fresh one from the backend goes to the
     * room; a screen already gone renews nothing.
     */
    private IAlivcAuthListener mAuthListener = new IAlivcAuthListener() {
        @Override
        public void onSTSTokenExpired(Object obj, AlivcSts alivcSts) {
            // An expired STS and one that is about to expire are both renewed the same way.
            renewSts();
        }

        @Override
        public void onStsTokenCloseExpire(Object obj, AlivcSts alivcSts) {
            renewSts();
        }

        private void renewSts() {
            AlivcStsManager.getInstance().refreshStsToken(mUserId, new Action1<StsToken>() {
                @Override
                public void call(StsToken token) {
                    // The backend may answer after the screen has closed and the room has been
                    // released; then the new STS is dropped.
                    if (!isDestroyed()) {
                        mLiveRoom.refreshSts(sts(token));
                    }
                }
            });
        }
    };

    /**
     * Chat and like notices arrive on the message thread.
     */
    private IAlivcInteractiveNotifyListener mInteractiveListener = new IAlivcInteractiveNotifyListener() {
        @Override
        public void onNotifyChatMsg(Object interactiveInstance, final String userId, final String content,
                final String data) {
            // The adapter is only touched on the UI thread. Here data carries the sender's
            // nickname, which feeds chatLine.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChatAdapter.add(chatLine(userId, data, content));
                }
            });
        }

        @Override
        public void onNotifyLike(Object interactiveInstance, final int count) {
            // -1 means the notice carried no total.
            if (count >= 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The count is shown as received, as the room's total, not added to the
                        // old value.
                        mLikeCountTv.setText(String.valueOf(count));
                    }
                });
            }
        }

        @Override
        public void onNotifyUserJionRoom(Object interactiveInstance, String userId, String data) {
        }

        @Override
        public void onNotifyCustomMsg(Object interactiveInstance, String content) {
        }

        @Override
        public void onNotifyNotice(Object interactiveInstance, String data) {
        }

        @Override
        public void onNotifyUserNotice(Object interactiveInstance, String data) {
        }
    };

    /**
     * Kick-out and forbid notices. When this user is the one kicked out, the room has already quit
     * itself, so the screen closes.
     */
    private IAlivcLiveRoomNotifyListener mRoomListener = new IAlivcLiveRoomNotifyListener() {
        @Override
        public void onNotifyKickoutUser(Object obj, final String uid, String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mUserId is the uid given to initRoom, so it must be the same uid the screen
                    // entered with for this match to work.
                    if (uid.equals(mUserId)) {
                        // Cleared so that onDestroy only releases, since the room has already
                        // quit.
                        mInRoom = false;
                        ToastUtil.showToast(LiveRoomBaseActivity.this, "你已被踢出直播间");
                        finish();
                    } else {
                        ToastUtil.showToast(LiveRoomBaseActivity.this, uid + " 被踢出直播间");
                    }
                }
            });
        }

        @Override
        public void onForbidStream(Object obj, String uid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown whichever uid the notice names.
                    ToastUtil.showToast(LiveRoomBaseActivity.this, "直播间已被禁播");
                }
            });
        }

        @Override
        public void onNotifyDownMic(Object obj, String uid) {
        }

        @Override
        public void onNotifyRoomDestroyed(Object obj) {
        }

        @Override
        public void onNotifyUpMic(Object obj, String uid) {
        }

        @Override
        public void onNotifyUserLogin(Object obj, AlivcLiveRole role, String uid) {
        }

        @Override
        public void onNotifyUserLogout(Object obj, AlivcLiveRole role, String uid) {
        }
    };

    /**
     * Each button of the action bar calls the room call of its name. Exposure and zoom step up and
     * wrap round at the camera's limits; focus aims at the centre; log and scaling mode toggle. The
     * room has no share call: share hands the room's title and the host's play address to the
     * phone's share sheet; a room not entered, or a play address the room cannot give, toasts
     * 分享失败.
     */
    private AlivcLiveActionView.OnLiveActionClick mActionClick = new AlivcLiveActionView.OnLiveActionClick() {
        @Override
        public void onReconnectClick() {
            // null means no result callback is wanted.
            mLiveRoom.reconnect(null);
        }

        @Override
        public void onShareClick() {
            if (!mInRoom) {
                ToastUtil.showToast(LiveRoomBaseActivity.this, "分享失败");
                return;
            }
            mLiveRoom.getPlayUrlInfo(new IAlivcCallback<AlivcPlayInfo, AlivcCommonError>() {
                @Override
                public void onSuccess(AlivcPlayInfo info) {
                    // The play address is built from the same resolution and URL type that were
                    // set in mConfig when the room was inited.
                    final String url = info.getSpecifiedUrl(mConfig.getPlayResolution(), mConfig.getPlayUrlType());
                    // The room's callback may come off the UI thread, so the chooser is started on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                                    .putExtra(Intent.EXTRA_TEXT, mTitle + " " + url);
                            startActivity(Intent.createChooser(share, "分享"));
                        }
                    });
                }

                @Override
                public void onFailure(AlivcCommonError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(LiveRoomBaseActivity.this, "分享失败");
                        }
                    });
                }
            });
        }

        @Override
        public void onScalModeChange() {
            // Toggles between these two modes only.
            mScalingMode = mScalingMode == AlivcLiveScalingMode.AlivcLiveScalingModeAspectFit
                    ? AlivcLiveScalingMode.AlivcLiveScalingModeAspectFitWithCropping
                    : AlivcLiveScalingMode.AlivcLiveScalingModeAspectFit;
            mLiveRoom.setScalingMode(mScalingMode);
        }

        @Override
        public void onExposureAdjust() {
            // The value steps up by one and wraps to the minimum. With limits of -4 to 4, for
            // example, 4 becomes -4.
            int exposure = mLiveRoom.getCurrentExposure() + 1;
            mLiveRoom.setExposure(exposure > mLiveRoom.getSupportedMaxExposure()
                    ? mLiveRoom.getSupportedMinExposure() : exposure);
        }

        @Override
        public void onZoomAdjust() {
            int zoom = mLiveRoom.getCurrentZoom() + 1;
            // Zoom wraps to 0, not to a queried minimum.
            mLiveRoom.setZoom(zoom > mLiveRoom.getMaxZoom() ? 0 : zoom);
        }

        @Override
        public void onAdjustFocus() {
            mLiveRoom.focusCameraAtAdjustedPoint(0.5f, 0.5f, true);
        }

        @Override
        public void onLogEnable() {
            // Starts false, so the first tap turns logging on.
            mLogEnabled = !mLogEnabled;
            mLiveRoom.setLogEnable(mLogEnabled);
        }
    };
}
