/*
 * Adapts the room session calls onto a LiveRoomManager. init stores the app id and config, and
 * login or refreshSts stores the STS credential. Whichever arrives later, with both present,
 * builds the manager. Room operations check for a manager, and all except enter also need the room
 * id that enter recorded, before forwarding to it. Expiry events for STS credentials are relayed
 * to the notify listener. getPlayInfo and getPushInfo wrap the caller's callback so each result is
 * reported with the event parameters before it is passed on.
 */
package com.alivc.live.room.impl;

import com.alivc.auth.AlivcSts;
import com.alivc.auth.AlivcToken;
import com.alivc.auth.AlivcTokenListener;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.AlivcEventReportPublicParam;
import com.alivc.live.base.AlivcModule;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.room.AlivcRoomSessionBase;
import com.alivc.live.room.config.RoomConfig;
import com.alivc.live.room.constants.AlivcLiveRole;
import com.alivc.live.room.listener.IAlivcAuthListener;
import com.alivc.live.room.manager.LiveRoomManager;
import com.alivc.live.room.model.AlivcPlayInfoList;
import com.alivc.live.room.model.AlivcPushInfoResult;
import com.alivc.live.room.model.AlivcRoomInfo;
import com.alivc.live.room.report.ErrorReport;
import com.alivc.live.room.report.PlayerStatReport;
import com.alivc.live.room.report.RoomStatReport;
import com.alivc.log.AlivcLog;
import com.alivc.log.AlivcLogLevel;

public class AlivcRoom extends AlivcRoomSessionBase {
    private static String TAG = "AlivcRoom";

    /**
     * Built by init when a credential is already held, or by login or refreshSts once an app id is
     * known. It is cleared by logout and release.
     */
    private LiveRoomManager mLiveVideoBroadCastingManager;
    private RoomConfig mConfig;
    private String mAppId;
    /**
     * Recorded at the start of enter and cleared by quit. upMic, downMic, kickout and
     * cancelKickout refuse to run while it is null.
     */
    private String mRoomId = null;
    private IAlivcAuthListener mRoomNotifyListener;
    /**
     * Null until setEventPublicParams is called. The report calls use whatever value is held when
     * a response arrives.
     */
    private AlivcEventReportPublicParam mEventPublicParams; //从外部传入

    private AlivcSts mSts = null;
    /**
     * Handed to every manager built here. Only the AlivcSts overloads relay events, and they read
     * mRoomNotifyListener at event time, so setNotifyListener may come after login. The AlivcToken
     * overloads do nothing.
     */
    private AlivcTokenListener tokenListener = new AlivcTokenListener() {
        @Override
        public void onStsTokenCloseExpire(AlivcSts sts, long time) {
            if (mRoomNotifyListener != null) {
                mRoomNotifyListener.onStsTokenCloseExpire(AlivcRoom.this, sts);
            }
        }

        @Override
        public void onStsTokenExpired(AlivcSts sts) {
            if (mRoomNotifyListener != null) {
                mRoomNotifyListener.onSTSTokenExpired(AlivcRoom.this, sts);
            }
        }

        @Override
        public void onStsTokenCloseExpire(AlivcToken token, long time) {

        }

        @Override
        public void onStsTokenExpired(AlivcToken token) {

        }
    };

    public AlivcRoom() {

    }

    @Override
    public void init(String appId, RoomConfig config) {
        AlivcLog.d(TAG, "Init appId :" + appId + ", config " + config);
        if (appId == null || config == null) {
            throw new IllegalArgumentException("illegal init parameters");
        }
        this.mConfig = config;
        this.mAppId = appId;

        // If login ran first, the manager is built here from the stored credential. If a manager
        // already exists it is kept as is, and init only replaces the stored app id and config.
        if (mSts != null && mLiveVideoBroadCastingManager == null) {
            //sts注册的时候已经登录，初始化的时候不需要再登录
            mLiveVideoBroadCastingManager = new LiveRoomManager(mAppId, mSts, tokenListener);
        }
    }

    @Override
    public void login(AlivcSts alivcSts) {
        AlivcLog.d(TAG, "Login sts :" + alivcSts);
        this.mSts = alivcSts;
        if (alivcSts != null) {
            AlivcLog.d(TAG, "Login sts ak: " + alivcSts.getStsAccessKey() + ", expire:" + alivcSts.getStsExpireTime() + ", appId: " + mAppId);
        }

        // Once init has run, the first login builds the manager. The refreshSts call below still
        // runs on that new manager and hands it the same credential.
        if (mLiveVideoBroadCastingManager == null && mAppId != null) {
            mLiveVideoBroadCastingManager = new LiveRoomManager(mAppId, alivcSts, tokenListener);
        }

        if (mLiveVideoBroadCastingManager != null) {
            mLiveVideoBroadCastingManager.refreshSts(alivcSts);
        }
    }

    @Override
    public void refreshSts(AlivcSts alivcSts) {
        // Logs the credential held before this call, because mSts is only replaced on the next
        // line.
        AlivcLog.d(TAG, "refreshSts sts " + mSts);
        this.mSts = alivcSts;

        if (alivcSts != null) {
            AlivcLog.d(TAG, "refreshSts sts ak: " + alivcSts.getStsAccessKey() + ", expire:" + alivcSts.getStsExpireTime() + ", appId: " + mAppId);
        }

        // Same build-then-refresh path as login, so either method can bring the manager up. With
        // no app id yet, only mSts is stored, and init builds the manager later.
        if (mLiveVideoBroadCastingManager == null && mAppId != null) {
            mLiveVideoBroadCastingManager = new LiveRoomManager(mAppId, alivcSts, tokenListener);
        }

        if (mLiveVideoBroadCastingManager != null) {
            mLiveVideoBroadCastingManager.refreshSts(alivcSts);
        }
    }

    @Override
    public void setLogLevel(AlivcLogLevel alivcLogLevel) {

    }

    @Override
    public void setLogEnable(boolean b) {

    }

    @Override
    public void enter(String roomId, String userName, String userAvatar, AlivcLiveRole alivcLivingRole, IAlivcCallback<AlivcRoomInfo, AlivcCommonError> callback) {
        // alivcLivingRole must be non-null, because its name is read while logging, before any
        // state check.
        AlivcLog.d(TAG, "Enter roomId " + roomId + ", userId " + userName + ", userDesp " + userAvatar + ", role " + alivcLivingRole.getLivingRoleName());
        this.mRoomId = roomId;

        if (this.mLiveVideoBroadCastingManager == null) {
            throw new IllegalStateException("you should init & login first");
        }

        this.mLiveVideoBroadCastingManager.setUserInfo(userName, userAvatar);
        this.mLiveVideoBroadCastingManager.enterRoom(roomId, alivcLivingRole, callback);
    }

    @Override
    public void upMic(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "Up mic ");
        // Uses the room id recorded by enter; no room id is passed in.
        if (this.mLiveVideoBroadCastingManager == null || this.mRoomId == null) {
            throw new IllegalStateException("you should first");
        }
        this.mLiveVideoBroadCastingManager.upMic(this.mRoomId, callback);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void downMic(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "Down mic ");
        if (this.mLiveVideoBroadCastingManager == null || this.mRoomId == null) {
            throw new IllegalStateException("you should first");
        }
        this.mLiveVideoBroadCastingManager.downMic(this.mRoomId, callback);
    }

    @Override
    public void kickout(String opUid, String reason, long timeMs, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "Kickout " + " opUid:" + opUid + ", reason: " + reason + ", duration:" + timeMs);
        // Arguments are checked before state, so a null opUid or reason throws
        // IllegalArgumentException even before init. timeMs is forwarded as given, including zero
        // or negative values.
        if (opUid == null || reason == null) {
            throw new IllegalArgumentException("kickout Illegal parameters");
        }
        if (this.mLiveVideoBroadCastingManager == null || this.mRoomId == null) {
            throw new IllegalStateException("you should init & login first");
        }
        this.mLiveVideoBroadCastingManager.kickOut(opUid, this.mRoomId, reason, timeMs, callback);
    }

    @Override
    public void cancelKickout(String opUid, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "cancelKickout " + " opUid:" + opUid);
        if (opUid == null) {
            throw new IllegalArgumentException("cancelKickout Illegal parameters");
        }
        if (this.mLiveVideoBroadCastingManager == null || this.mRoomId == null) {
            throw new IllegalStateException("you should init & login first");
        }
        this.mLiveVideoBroadCastingManager.cancelKickout(opUid, this.mRoomId, callback);
    }

    @Override
    public void setNotifyListener(IAlivcAuthListener alivcAuthListener) {
        this.mRoomNotifyListener = alivcAuthListener;
    }

    /**
     * Does nothing, and never calls the callback, when there is no manager or no room has been
     * entered. mRoomId is cleared, so room operations after quitting are rejected.
     */
    @Override
    public void quit(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        if (this.mLiveVideoBroadCastingManager != null && this.mRoomId != null) {
            this.mLiveVideoBroadCastingManager.leaveRoom(this.mRoomId, callback);
            // Cleared as soon as the leave request is sent, not when its callback arrives, so a
            // second quit made before the response is a no-op.
            this.mRoomId = null;
        }
    }

    /**
     * Releases the manager and drops it; mSts and mAppId are kept, so a later login or refreshSts
     * builds a fresh manager.
     */
    @Override
    public void logout() {
        AlivcLog.d(TAG, "Lout sts " + mSts);
        if (this.mLiveVideoBroadCastingManager != null) {
            this.mLiveVideoBroadCastingManager.release();
        }
        this.mLiveVideoBroadCastingManager = null;
    }

    @Override
    public void release() {
        // Unlike logout, this also forgets the app id, config and listener, while mSts, mRoomId
        // and mEventPublicParams stay set. A later init therefore rebuilds the manager by itself
        // whenever a credential is still held.
        if (this.mLiveVideoBroadCastingManager != null) {
            this.mLiveVideoBroadCastingManager.release();
            this.mLiveVideoBroadCastingManager = null;
        }
        this.mAppId = null;
        this.mConfig = null;
        this.mRoomNotifyListener = null;
    }

    @Override
    public void getPlayInfo(String playMode, IAlivcCallback<AlivcPlayInfoList, AlivcCommonError> callback) {
        // Blank modes are rejected before any request. For example, " " trims to "" and throws
        // IllegalArgumentException.
        if (playMode == null || playMode.trim().equals("")) {
            throw new IllegalArgumentException();
        }

        // On success the result's request id is reported. On failure an empty request id is
        // reported along with an error tagged "2055" under the room module. Only after reporting
        // is the caller's callback invoked, and only when it is non-null.
        mLiveVideoBroadCastingManager.queryPlayInfo(playMode, new IAlivcCallback<AlivcPlayInfoList, AlivcCommonError>() {
            @Override
            public void onSuccess(AlivcPlayInfoList alivcPlayInfoList) {
                RoomStatReport.reportSuccess(mEventPublicParams, true, alivcPlayInfoList.getRequestId());
                if (callback != null) {
                    callback.onSuccess(alivcPlayInfoList);
                }
            }

            @Override
            public void onFailure(AlivcCommonError alivcCommonError) {
                RoomStatReport.reportSuccess(mEventPublicParams, false, "");
                ErrorReport.reportError(mEventPublicParams, alivcCommonError, AlivcModule.ModuleRoom, "2055");
                if (callback != null) {
                    callback.onFailure(alivcCommonError);
                }
            }
        });
    }

    @Override
    public void getPushInfo(String pushType, IAlivcCallback<AlivcPushInfoResult, AlivcCommonError> callback) {
        if (pushType == null || pushType.trim().equals("")) {
            throw new IllegalArgumentException();
        }

        // Same wrapping as getPlayInfo, but the statistics go through PlayerStatReport and
        // failures are tagged "2056".
        mLiveVideoBroadCastingManager.queryPushInfo(pushType, new IAlivcCallback<AlivcPushInfoResult, AlivcCommonError>() {
            @Override
            public void onSuccess(AlivcPushInfoResult alivcPushInfoResult) {
                PlayerStatReport.reportSuccess(mEventPublicParams, true, alivcPushInfoResult.getRequestId());
                if (callback != null) {
                    callback.onSuccess(alivcPushInfoResult);
                }
            }

            @Override
            public void onFailure(AlivcCommonError alivcCommonError) {
                PlayerStatReport.reportSuccess(mEventPublicParams, false, "");
                ErrorReport.reportError(mEventPublicParams, alivcCommonError, AlivcModule.ModuleRoom, "2056");
                if (callback != null) {
                    callback.onFailure(alivcCommonError);
                }
            }
        });
    }

    /**
     * Package-private, so only code in this package can supply the parameters the reports above
     * use.
     */
    void setEventPublicParams(AlivcEventReportPublicParam alivcEventReportPublicParam) {
        this.mEventPublicParams = alivcEventReportPublicParam;
    }
}
