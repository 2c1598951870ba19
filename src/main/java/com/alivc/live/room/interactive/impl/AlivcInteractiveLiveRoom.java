/*
 * Combines a live room for pushing and playing streams, an interactive widget for likes, chat and
 * history, and an IM message center into one room object for a user. The expected call order is
 * init, optionally setAlivcLiveRegion, login with an STS, then enter. enter asks the live room to
 * join, builds a room token and a message center from the reply, opens the IM channel, and shares
 * that message center with the widget and the live room. Two token watches run through
 * AlivcAuthManager: the STS watch forwards near-expiry and expiry to the host's auth listener, and
 * the room-token watch refreshes the token through the widget and pushes it into the message
 * center. mStatus moves from IDLE to INITED, STARTING and STARTED, and through STOPPING back to
 * IDLE on quit; chat and kickout only run in STARTED.
 */
package com.alivc.live.room.interactive.impl;

import android.content.Context;

import com.alivc.auth.AlivcAuthManager;
import com.alivc.auth.AlivcSts;
import com.alivc.auth.AlivcToken;
import com.alivc.auth.AlivcTokenListener;
import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.im.AlivcImmediateMsgManager;
import com.alivc.interactive.impl.AlivcInteractiveWidget;
import com.alivc.interactive.listener.IAlivcInteractiveNotifyListener;
import com.alivc.interactive.model.AlivcChatHistoryMsg;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.AlivcEventReportHelper;
import com.alivc.live.base.AlivcEventReportPublicParam;
import com.alivc.live.base.AlivcLiveEnvironment;
import com.alivc.live.base.AlivcModule;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.base.IAlivcErrorListener;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.room.report.ConnectReport;
import com.alivc.live.room.report.ErrorReport;
import com.alivc.live.room.report.LiveRoomReport;
import com.alivc.live.room.constants.AlivcLiveRole;
import com.alivc.live.room.constants.AlivcResolutionMode;
import com.alivc.live.room.impl.AlivcLiveRoom;
import com.alivc.live.room.interactive.AlivcInteractiveLiveBase;
import com.alivc.live.room.interactive.AlivcInteractiveLiveRoomStatus;
import com.alivc.live.room.interactive.InteractiveLiveRoomBase;
import com.alivc.live.room.interactive.config.AlivcInteractiveLiveRoomConfig;
import com.alivc.live.room.interactive.config.AlivcLiveRegion;
import com.alivc.live.room.listener.IAlivcAuthListener;
import com.alivc.live.room.listener.IAlivcLiveRoomNotifyListener;
import com.alivc.live.room.listener.IAlivcNetworkListener;
import com.alivc.live.room.listener.IAlivcPlayerNotifyListener;
import com.alivc.live.room.listener.IAlivcPusherNotifyListener;
import com.alivc.live.room.model.AlivcBeautyParams;
import com.alivc.live.room.model.AlivcLiveScalingMode;
import com.alivc.live.room.model.AlivcPlayInfo;
import com.alivc.live.room.model.AlivcRoomInfo;
import com.alivc.live.room.view.AlivcSurfaceView;
import com.alivc.log.AlivcLog;
import com.alivc.log.AlivcLogLevel;
import com.alivc.message.impl.AlivcMessageCenter;
import com.alivc.message.listener.IAlivcMessageCenterNotifyListener;
import com.alivc.net.AlivcNetManager;
import com.aliyun.clientinforeport.util.RLog;

import java.util.List;

/**
 * InteractiveLiveRoom for user , include player and pusher
 */
public class AlivcInteractiveLiveRoom extends InteractiveLiveRoomBase {

    /**
     * Log tag passed to every AlivcLog call in this class.
     */
    private static String TAG = "AlivcInteractiveLiveRoom";

    /**
     * Created in the constructor; camera, preview, push, play, kickout and reconnect calls all
     * delegate to it, and it also relays its errors through mRoomErrorListener.
     */
    private AlivcLiveRoom mLiveRoom = null;
    /**
     * Null until the live room accepts enter; it is built from that reply, shared with the widget
     * and the live room, fed refreshed room tokens, and cleared again by quit.
     */
    private AlivcMessageCenter mMessageCenter = null;
    /**
     * Handles likes, chat messages, chat history and room-token refresh; created in the
     * constructor and re-initialised on each successful enter.
     */
    private AlivcInteractiveWidget mInteractiveWidget = null;
    /**
     * Host listener that hears when the watched STS nears expiry or expires; nothing is forwarded
     * while it is null.
     */
    private IAlivcAuthListener mExternAuthNotifyListener = null;
    /**
     * Host listener that receives SDK and system errors from the live room and from the IM
     * callbacks below.
     */
    private IAlivcErrorListener mErrorListener = null;

    /**
     * STS from the latest login or refreshSts; enter refuses to run while it is null, and each new
     * STS replaces the previous one's watch.
     */
    private AlivcSts mSts = null;
    /**
     * Room token built from the enter reply and replaced after each successful refresh; quit and
     * release end its watch.
     */
    private AlivcToken mToken = null;
    /**
     * Non-empty after a successful init; enter treats null here as init not having been called.
     */
    private String mAppId = null;
    /**
     * Set by enter; kickout and cancelKickout refuse callers whose role is ROLE_AUDIENCE.
     */
    private AlivcLiveRole mAlivcLiveRole = AlivcLiveRole.ROLE_NONE;
    private Context mContext = null;
    private AlivcInteractiveLiveRoomConfig mRoomConfig = null;
    /**
     * Room lifecycle: INITED after init, STARTING while enter runs, STARTED only after the IM
     * channel opens, STOPPING during quit and IDLE after it.
     */
    private AlivcInteractiveLiveRoomStatus mStatus = AlivcInteractiveLiveRoomStatus.ROOM_IDLE;

    /**
     * Taken from the live room at init and passed to every report call; it is null until init
     * runs.
     */
    private AlivcEventReportPublicParam mEventReportParam;
    /**
     * IM host chosen by setAlivcLiveRegion; used in connect reports and null if no region was set.
     */
    private String mIMHostUrl;

    /**
     * Registered with the live room in the constructor; re-raises each error with this room as the
     * source object in place of the original source, and drops it when no error listener is set.
     */
    private IAlivcErrorListener mRoomErrorListener = new IAlivcErrorListener() {
        @Override
        public void onSDKError(Object object, AlivcCommonError alivcError) {
            if (mErrorListener != null) {
                mErrorListener.onSDKError(AlivcInteractiveLiveRoom.this, alivcError);
            }
        }

        @Override
        public void onSystemError(Object object, AlivcCommonError alivcError) {
            if (mErrorListener != null) {
                mErrorListener.onSystemError(AlivcInteractiveLiveRoom.this, alivcError);
            }
        }
    };

    /**
     * 互动詹token失效
     */
    private AlivcTokenListener interactiveWidgetTokenListener = new AlivcTokenListener() {
        // This listener only watches the room token, so the STS overloads do nothing.
        @Override
        public void onStsTokenCloseExpire(AlivcSts alivcSts, long l) {
        }

        // Near-expiry and expiry both report the event and then ask the widget for a fresh room
        // token.
        @Override
        public void onStsTokenCloseExpire(AlivcToken token, long l) {
            // A null token is reported with an empty expire time.
            LiveRoomReport.reportItSetCloseExpire(mEventReportParam, token != null ? token.getExpireTime() : "");
            refreshLiveWidgetToken(token);
        }

        @Override
        public void onStsTokenExpired(AlivcSts alivcSts) {
        }

        @Override
        public void onStsTokenExpired(AlivcToken token) {
            LiveRoomReport.reportItSetExpired(mEventReportParam, token != null ? token.getExpireTime() : "");
            refreshLiveWidgetToken(token);
        }

        // On success the old watch is replaced by one on the new token with this same listener, so
        // every later near-expiry starts another refresh; on failure only an error report is sent,
        // and the old token and its watch stay as they were.
        private void refreshLiveWidgetToken(final AlivcToken token) {
            mInteractiveWidget.refreshToken(new IAlivcCallback<AlivcToken, AlivcCommonError>() {
                @Override
                public void onSuccess(AlivcToken alivcToken) {
                    // Ends the watch on the token that fired this event, which is the one passed
                    // in rather than whatever mToken holds.
                    AlivcAuthManager.getInstance().unSubscribe(token);
                    // A null reply yields a null security token and expire time, and both are
                    // still passed on to the message center and the report.
                    String securityToken = null;
                    if (alivcToken != null) {
                        securityToken = alivcToken.getSecurityToken();
                    }
                    String expireTime = null;
                    if (alivcToken != null) {
                        expireTime = alivcToken.getExpireTime();
                    }
                    // The message center keeps its IM session on the refreshed security token.
                    mMessageCenter.refreshToken(securityToken);
                    AlivcAuthManager.getInstance().subscribe(alivcToken, 60000L, 1, interactiveWidgetTokenListener);
                    mToken = alivcToken;

                    LiveRoomReport.reportItSet(mEventReportParam, securityToken, expireTime);
                }

                @Override
                public void onFailure(AlivcCommonError error) {
                    // The failure is only reported under the room module; the error listener is
                    // not called and no retry is made here.
                    ErrorReport.reportError(mEventReportParam, error, AlivcModule.ModuleRoom, "2027");
                }
            });
        }
    };

    /**
     * Watches the STS from login or refreshSts; only the STS overloads act, reporting the event
     * and telling the host, which is expected to answer with refreshSts.
     */
    private AlivcTokenListener mAlivcTokenListener = new AlivcTokenListener() {
        @Override
        public void onStsTokenCloseExpire(AlivcSts alivcSts, long l) {
            LiveRoomReport.reportStSetCloseExpire(mEventReportParam, alivcSts != null ? alivcSts.getStsExpireTime() : "");
            if (mExternAuthNotifyListener != null) {
                mExternAuthNotifyListener.onStsTokenCloseExpire(AlivcInteractiveLiveRoom.this, alivcSts);
            }
        }

        @Override
        public void onStsTokenCloseExpire(AlivcToken token, long l) {
        }

        @Override
        public void onStsTokenExpired(AlivcSts alivcSts) {
            LiveRoomReport.reportStSetExpired(mEventReportParam, alivcSts != null ? alivcSts.getStsExpireTime() : "");
            if (mExternAuthNotifyListener != null) {
                mExternAuthNotifyListener.onSTSTokenExpired(AlivcInteractiveLiveRoom.this, alivcSts);
            }
        }

        @Override
        public void onStsTokenExpired(AlivcToken token) {
        }
    };

    /**
     * 即时通讯功能回调
     */
    private IAlivcMessageCenterNotifyListener mMessageCenterListener = new IAlivcMessageCenterNotifyListener() {

        // A lost IM connection is reported as a disconnect and as an IM-module error, but unlike
        // the other IM callbacks it is not passed to mErrorListener.
        @Override
        public void onConnectionLost() {
            AlivcCommonError error = new AlivcCommonError(AlivcCommonError.ALIVC_ERROR_IM_LOST, "IM Connection Lost");
            error.setErrorModule(AlivcModule.ModuleIM.getModuleCode());

            ConnectReport.reportDisconnect(mEventReportParam);
            ErrorReport.reportError(mEventReportParam, error, AlivcModule.ModuleIM, "2021");
        }

        // The error is built and reported by the helper below, then handed to the host listener
        // with this room as source.
        @Override
        public void onNotifyIllegalToken(String message) {
            AlivcCommonError error = postIllegalTokenError();
            if (mErrorListener != null) {
                mErrorListener.onSDKError(AlivcInteractiveLiveRoom.this, error);
            }
        }

        // Builds the illegal-token error tagged with the IM module, reports it with no extra tag
        // and returns it to the caller.
        private AlivcCommonError postIllegalTokenError() {
            AlivcCommonError error = new AlivcCommonError(AlivcCommonError.ALIVC_ERROR_IM_TOKEN_ILLEGAL,
                    "IM Token Illegal");
            error.setErrorModule(AlivcModule.ModuleIM.getModuleCode());
            ErrorReport.reportError(mEventReportParam, error, AlivcModule.ModuleIM, null);
            return error;
        }

        // Out-of-date IM token: reported with no extra tag, then passed to the host error
        // listener.
        @Override
        public void onNotifyTokenOutofDate() {
            AlivcCommonError error = new AlivcCommonError(AlivcCommonError.ALIVC_ERROR_IM_TOKEN_OUT_OF_DATE, "IM Token Out of Date");
            error.setErrorModule(AlivcModule.ModuleIM.getModuleCode());

            ErrorReport.reportError(mEventReportParam, error, AlivcModule.ModuleIM, null);
            if (mErrorListener != null) {
                mErrorListener.onSDKError(AlivcInteractiveLiveRoom.this, error);
            }
        }

        // Failed topic subscription is reported and passed on the same way; the message and tags
        // from the callback are not used.
        @Override
        public void onSubscribeTopicError(String message, String[] tags) {
            AlivcCommonError error = new AlivcCommonError(AlivcCommonError.ALIVC_ERROR_IM_SUBSCRIBE_TOPIC, "IM Subscribe topics failed");
            error.setErrorModule(AlivcModule.ModuleIM.getModuleCode());

            ErrorReport.reportError(mEventReportParam, error, AlivcModule.ModuleIM, null);
            if (mErrorListener != null) {
                mErrorListener.onSDKError(AlivcInteractiveLiveRoom.this, error);
            }
        }
    };

    /**
     * Builds the live room and widget and registers the error relay before any init call, so
     * errors raised from then on already reach this class; also starts event reporting and turns
     * RLog off.
     */
    public AlivcInteractiveLiveRoom() {
        mLiveRoom = new AlivcLiveRoom();
        mLiveRoom.setErrorRoomListener(mRoomErrorListener);
        mInteractiveWidget = new AlivcInteractiveWidget();
        AlivcEventReportHelper.initEventReport();
        RLog.setOpen(false);
    }

    @Override
    public void setLogEnable(boolean enable) {
        // Static setter on the base class, so the setting is not tied to this instance.
        AlivcInteractiveLiveBase.setLogEnable(enable);
    }

    /**
     * Both checks run before any field is written, so a rejected call leaves earlier state
     * unchanged; for example an appId of "" throws and status stays where it was. The context is
     * not checked.
     */
    @Override
    public void init(Context context, String appId, AlivcInteractiveLiveRoomConfig config) {
        AlivcLog.d(TAG, "Init context :" + ", appId:"+appId+", config:"+config );
        if (config == null) {
            throw new IllegalArgumentException("illegal config");
        }

        if (appId == null || "".equals(appId)) {
            throw new IllegalArgumentException("illegal appId");
        }

        this.mContext = context;
        this.mAppId = appId;
        this.mRoomConfig = config;
        // Only the inner room config reaches the live room; the report params are read afterwards
        // because the live room supplies them once initialised.
        mLiveRoom.init(context, appId, config.getRoomConfig());
        mEventReportParam = mLiveRoom.getEventReportPublicParam();
        mStatus = AlivcInteractiveLiveRoomStatus.ROOM_INITED;
    }

    /**
     * Any region other than Singapore or user-defined, including null, falls back to the Shanghai
     * environment.
     */
    @Override
    public void setAlivcLiveRegion(AlivcLiveRegion region) {
        // 根据region信息，初始化对应的环境，来自动设置liveroom及主从流的host信息
        AlivcLiveEnvironment enviroment = AlivcLiveEnvironment.ENV_SHANGHAI;
        if (region == AlivcLiveRegion.REGION_SHANGHAI) {
            enviroment = AlivcLiveEnvironment.ENV_SHANGHAI;

        } else if (region == AlivcLiveRegion.REGION_SINGAPORE) {
            enviroment = AlivcLiveEnvironment.ENV_SINGAPORE;

        } else if (region == AlivcLiveRegion.REGION_USERDEFINE) {
            // The user-defined hosts are written into the shared ENV_USERDEFINE constant, so they
            // apply to every later user of that environment.
            enviroment = AlivcLiveEnvironment.ENV_USERDEFINE;
            enviroment.setLvbHost(region.getUserDefineLvbHost());
            enviroment.setIMHost(region.getUserDefineIMHost());
        }
        // 设置启动环境 确定域名
        AlivcNetManager.setDailyMode(enviroment == AlivcLiveEnvironment.ENV_DAILY || enviroment == AlivcLiveEnvironment.ENV_PRE);
        // The live room, widget and IM manager all take the environment through static setters;
        // run this before enter so the IM connect reports carry the chosen host.
        AlivcLiveRoom.setEnvironment(enviroment);
        AlivcInteractiveWidget.setEnvironment(enviroment);
        mIMHostUrl = enviroment.getIMHost();
        AlivcImmediateMsgManager.setEnvironment(mIMHostUrl);
    }

    /**
     * Rejects a null STS or one whose access key, secret key or security token is null; empty
     * strings pass. The same STS goes to the live room and the widget before its expiry watch
     * starts.
     */
    @Override
    public void login(AlivcSts sts) {
        AlivcLog.d(TAG, "login "+sts);
        if (sts == null || sts.getStsAccessKey() == null || sts.getStsSecretKey() == null ||
                sts.getStsSecurityToken() == null) {
            AlivcLog.d(TAG, "login illegal sts");
            throw new IllegalArgumentException("illegal sts");
        }

        // A second login without logout drops the earlier STS watch, so only one stays active.
        if (mSts != null) {
            AlivcAuthManager.getInstance().unSubscribe(mSts);
        }
        this.mSts = sts;
        mLiveRoom.login(sts);
        mInteractiveWidget.login(sts);
        AlivcAuthManager.getInstance().subscribe(sts, 60000L, 1, mAlivcTokenListener);
    }

    /**
     * Logs out the live room and ends the STS watch, but mSts is kept, so a later enter still
     * passes its login check and the widget is not logged out here.
     */
    @Override
    public void logout() {
        AlivcLog.d(TAG, "logout");
        mLiveRoom.logout();
        if (mSts != null) {
            AlivcAuthManager.getInstance().unSubscribe(mSts);
        }
    }

    /**
     * Checks arguments and then init and login state before any work; status becomes STARTING
     * before the asynchronous live-room enter, so quit can be called while the enter is still
     * pending.
     */
    @Override
    public void enter(final String roomId, final String userId, final String userName, final AlivcLiveRole role,
            final IAlivcCallback<AlivcRoomInfo, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "enter roomId "+roomId+", userId "+userId+", userDesp "+userName+", role "+role.getLivingRoleName());
        if (roomId == null) {
            throw new IllegalArgumentException("illegal roomId");
        }
        if (userId == null) {
            throw new IllegalArgumentException("illegal userId");
        }
        if (role.equals(AlivcLiveRole.ROLE_NONE)) {
            throw new IllegalArgumentException("illegal role, none");
        }
        // A missing appId means init never succeeded.
        if (mAppId == null) {
            throw new IllegalStateException("you should init first");
        }
        if (mSts == null) {
            throw new IllegalStateException("you should login first");
        }

        mAlivcLiveRole = role;
        mStatus = AlivcInteractiveLiveRoomStatus.ROOM_STARTING;
        mLiveRoom.enter(roomId, userId, userName, role, new IAlivcCallback<AlivcRoomInfo, AlivcCommonError>() {
            @Override
            public void onSuccess(final AlivcRoomInfo response) {
                // The room token comes from the enter reply's tokenId and tokenExpireTime and is
                // watched by the widget-token listener, which keeps it refreshed.
                AlivcToken alivcToken = new AlivcToken();
                alivcToken.setSecurityToken(response.tokenId);
                alivcToken.setExpireTime(response.tokenExpireTime);
                AlivcAuthManager.getInstance().subscribe(alivcToken, 60000L, 1, interactiveWidgetTokenListener);
                mToken = alivcToken;
                String messageChannel = response.clientId;
                // The message center uses the room token, app id, room id, the reply's clientId as
                // channel and its groupId.
                mMessageCenter = new AlivcMessageCenter(response.tokenId,
                        mAppId, roomId, messageChannel,
                        response.groupId);
                mMessageCenter.setNotifyListener(mMessageCenterListener);
                // Channel creation is asynchronous; the widget and live-room wiring below runs at
                // once without waiting for its result.
                mMessageCenter.createChannel(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                    @Override
                    public void onSuccess(final AlivcCommonSuccess success) {
                        // The status becomes STARTED before the user callback runs, so chat may be
                        // sent as soon as the caller hears the room is entered.
                        ConnectReport.reportConnect(mEventReportParam, true, mIMHostUrl, response.clientId);
                        mStatus = AlivcInteractiveLiveRoomStatus.ROOM_STARTED;
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(final AlivcCommonError error) {
                        // The caller receives a fixed IM-connect-failure code with an empty
                        // message instead of the channel's own error, and the status stays
                        // STARTING.
                        ConnectReport.reportConnect(mEventReportParam, false, mIMHostUrl, response.clientId);
                        if (callback != null) {
                            callback.onFailure(new AlivcCommonError(AlivcCommonError.ALIVC_ERROR_IM_CONNECT_FAIL, ""));
                        }
                    }
                });
                //互动聊天室信息回调（IM）
                mInteractiveWidget.init(mContext, mAppId, roomId, userId, userName, mMessageCenter,
                        mAlivcLiveRole.getLivingRoleName());
                // After being re-initialised for this room the widget is logged in again with the
                // stored STS.
                mInteractiveWidget.login(mSts);
                mInteractiveWidget.setMessageCenter(mMessageCenter);
                // The live room and the widget now share one message center; quit later destroys
                // its channel and drops the reference.
                mLiveRoom.setMessageCenter(mMessageCenter);
            }

            // A failed enter passes the live room's error straight through; status stays STARTING
            // until quit resets it.
            @Override
            public void onFailure(AlivcCommonError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Not part of the base interface; only STS events that fire after this call reach the
     * listener.
     */
    public void setAuthListener(IAlivcAuthListener listener) {
        AlivcLog.d(TAG, "setAuthListener "+listener);
        this.mExternAuthNotifyListener = listener;
    }

    @Override
    public void setErrorListener(IAlivcErrorListener listener) {
        // Used by the error relay and the IM callbacks; passing null silences both.
        mErrorListener = listener;
    }

    @Override
    public void startPreview(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        // Preview and push state are handled entirely by the live room.
        AlivcLog.d(TAG, "startPreview");
        try {
            mLiveRoom.startPreview(callback);
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void resume() {
        AlivcLog.d(TAG, "resume ");
        mLiveRoom.resume();
    }

    @Override
    public void pause() {
        AlivcLog.d(TAG, "pause ");
        mLiveRoom.pause();
    }

    @Override
    public void release() {
        // Tear-down order: live room, widget, IM channel with no callback, room-token watch, then
        // logout, which also ends the STS watch. Status and mMessageCenter are left as they were.
        AlivcLog.d(TAG, "release ");
        if (mLiveRoom != null) {
            mLiveRoom.release();
        }

        if (mInteractiveWidget != null) {
            mInteractiveWidget.release();
        }

        if (mMessageCenter != null) {
            mMessageCenter.destroyChannel(null);
        }

        if (mToken != null) {
            AlivcAuthManager.getInstance().unSubscribe(mToken);
        }
        logout();
    }

    @Override
    protected void finalize() {
        // Clears the two delegates; the exposure and scaling methods below check mLiveRoom for
        // null and then do nothing or return 0.
        mLiveRoom = null;
        mInteractiveWidget = null;
    }

    @Override
    public void setLogLevel(AlivcLogLevel level) {
        // Sets the level on the shared AlivcLog instance, so it applies beyond this room.
        AlivcLog.getInstance().setLevel(level);
    }

    @Override
    public void stopPreview() {
        AlivcLog.d(TAG, "stopPreview");
        try {
            mLiveRoom.stopPreview();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void setLocalView(AlivcSurfaceView view) {
        AlivcLog.d(TAG, "setLocalView "+view);
        // A null local view is rejected with no message.
        if (view == null) {
            throw new IllegalArgumentException();
        }
        mLiveRoom.setLocalView(view);
    }

    @Override
    public void setBeautyOn(boolean enabled) {
        AlivcLog.d(TAG, "setBeautyOn "+enabled);
        try {
            mLiveRoom.setBeautyOn(enabled);
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void setBeautyBeautyParams(AlivcBeautyParams beautyParams) {
        AlivcLog.d(TAG, "setBeautyBeautyParams "+beautyParams);
        // Null beauty params are rejected before reaching the live room.
        if (beautyParams == null) {
            throw new IllegalArgumentException("illegal beauty param");
        }
        mLiveRoom.setBeautyBeautyParams(beautyParams);
    }

    @Override
    public void changePushResolutionMode(AlivcResolutionMode
            pushStreamResolutionMode) {
        // The mode is passed through unchecked.
        mLiveRoom.changePushResolutionMode(pushStreamResolutionMode);
    }

    @Override
    public void setMute(boolean mute) {
        AlivcLog.d(TAG, "setMute "+mute);
        mLiveRoom.setMute(mute);
    }

    @Override
    public void setNetworkListener(IAlivcNetworkListener listener) {
        mLiveRoom.setNetworkListener(listener);
    }

    @Override
    public AlivcLivePushCameraTypeEnum getCurrentCameraType() {
        AlivcLog.d(TAG, "getCurrentCameraType");
        return mLiveRoom.getCurrentCameraType();
    }

    @Override
    public int getCurrentZoom() {
        AlivcLog.d(TAG, "getCurrentZoom ");
        return mLiveRoom.getCurrentZoom();
    }

    @Override
    public int getMaxZoom() {
        AlivcLog.d(TAG, "getMaxZoom ");
        return mLiveRoom.getMaxZoom();
    }

    @Override
    public void setCustomDetect(AlivcLivePushCustomDetect detect) {
        AlivcLog.d(TAG, "setCustomDetect ");
        if (detect == null) {
            throw new IllegalArgumentException("illegal custom detect");
        }
        mLiveRoom.setCustomDetect(detect);
    }

    @Override
    public void setCustomFilter(final AlivcLivePushCustomFilter customFilter) {
        AlivcLog.d(TAG, "setCustomFilter "+customFilter);
        if (customFilter == null) {
            throw new IllegalArgumentException("illegal custom filter");
        }
        mLiveRoom.setCustomFilter(customFilter);
    }

    @Override
    public void sendLike(int likeCount, final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "sendLike count  "+likeCount);
        try {
            mInteractiveWidget.sendLike(likeCount, callback);
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void getLikeCount(final IAlivcCallback<Long, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "getLikeCount");
        try {
            mInteractiveWidget.getLikeCount(callback);
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void getPlayUrlInfo(final IAlivcCallback<AlivcPlayInfo, AlivcCommonError> callback) {
        mLiveRoom.getPlayUrlInfo(callback);
    }

    @Override
    public void sendChatMessage(String message, final String targetUid,
            final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "sendChatMessage content  "+message);
        // STARTED is only set after the IM channel opens, so chat sent while enter is pending
        // throws.
        if (!mStatus.equals(AlivcInteractiveLiveRoomStatus.ROOM_STARTED)) {
            throw new IllegalStateException("You should init & enter room first !");
        }

        try {
            mInteractiveWidget.sendChatMessage(message, targetUid, callback);
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw e;
        }
    }

    @Override
    public void quit(final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "quit");
        // Quit does nothing unless the room is STARTING or STARTED, so a second quit returns at
        // once and its callback never runs.
        if (!mStatus.equals(AlivcInteractiveLiveRoomStatus.ROOM_STARTING) &&
                !mStatus.equals(AlivcInteractiveLiveRoomStatus.ROOM_STARTED)) {
            return;
        }

        mStatus = AlivcInteractiveLiveRoomStatus.ROOM_STOPPING;
        try {
            // The callback reports only the live room's quit result; IllegalArgument and
            // IllegalState exceptions from this call are swallowed so the IM and token tear-down
            // below always runs.
            mLiveRoom.quit(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                @Override
                public void onSuccess(AlivcCommonSuccess response) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(AlivcCommonError exception) {
                    if (callback != null) {
                        callback.onFailure(exception);
                    }
                }
            });
        } catch (IllegalArgumentException | IllegalStateException e) {
            //ignore
        }

        if (mMessageCenter != null) {
            // The channel-destroy result is ignored by both empty handlers.
            mMessageCenter.destroyChannel(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                @Override
                public void onSuccess(AlivcCommonSuccess alivcCommonSuccess) {
                }

                @Override
                public void onFailure(AlivcCommonError alivcCommonError) {
                }
            });
        }

        // The room token's watch ends with the room, since its refresh feeds the message center.
        if (mToken != null) {
            AlivcAuthManager.getInstance().unSubscribe(mToken);
        }
        // Status returns to IDLE synchronously, before the asynchronous callbacks arrive, and a
        // later enter builds a new message center.
        mMessageCenter = null;
        mStatus = AlivcInteractiveLiveRoomStatus.ROOM_IDLE;
    }

    @Override
    public void reconnect(final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        // Reconnection is handled entirely by the live room.
        AlivcLog.d(TAG, "reconnectPush ");
        try {
            mLiveRoom.reconnect(callback);
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void kickout(String opAppUid, String reason, long duration,
            final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "kickout opUid "+opAppUid+", reason "+reason+", duration "+duration);
        // Audience callers get an IllegalAccessError, which is an Error rather than an Exception;
        // before enter the role is ROLE_NONE, which passes this check but fails the status check
        // below.
        if (mAlivcLiveRole.equals(AlivcLiveRole.ROLE_AUDIENCE)) {
            AlivcLog.e(TAG, "kickout illegal role , your role is  "+mAlivcLiveRole.getLivingRoleName());
            throw new IllegalAccessError("illegal role , your role is  " + mAlivcLiveRole.getLivingRoleName());
        }
        if (!mStatus.equals(AlivcInteractiveLiveRoomStatus.ROOM_STARTED)) {
            throw new IllegalStateException("You should init & enter room first !");
        }
        // Duration must be strictly positive: 0 or -5 throws, 1 passes.
        if (duration <= 0) {
            throw new IllegalArgumentException("duration should >= 0");
        }
        // Reason must be non-null and non-empty; opAppUid is passed through unchecked.
        if (reason == null || "".equals(reason)) {
            throw new IllegalArgumentException("reason cannot be empty");
        }
        try {
            mLiveRoom.kickout(opAppUid, reason, duration, callback);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void cancelKickout(String opAppUid, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "cancelKickout opAppUid "+opAppUid);
        // Same role and status rules as kickout, without the duration and reason checks.
        if (mAlivcLiveRole.equals(AlivcLiveRole.ROLE_AUDIENCE)) {
            AlivcLog.e(TAG, "kickout illegal role , your role is  "+mAlivcLiveRole.getLivingRoleName());
            throw new IllegalAccessError("illegal role , your role is  " + mAlivcLiveRole.getLivingRoleName());
        }
        if (!mStatus.equals(AlivcInteractiveLiveRoomStatus.ROOM_STARTED)) {
            throw new IllegalStateException("You should init & enter room first !");
        }
        try {
            mLiveRoom.cancelKickout(opAppUid, callback);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void getHistoryChatMessage(final IAlivcCallback<List<AlivcChatHistoryMsg>, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "getHistoryChatMessage");
        try {
            // Chat history comes from the widget, which was bound to the room's message center on
            // enter.
            mInteractiveWidget.getHistoryChatMessage(callback);
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void setPusherNotifyListener(IAlivcPusherNotifyListener listener) {
        AlivcLog.d(TAG, "setPusherNotifyListener ");
        mLiveRoom.setPusherNotifyListener(listener);
    }

    @Override
    public void setLiveRoomNotifyListener(IAlivcLiveRoomNotifyListener listener) {
        mLiveRoom.setLiveRoomNotifyListener(listener);
    }

    @Override
    public void setRemoteView(String view, AlivcSurfaceView surfaceView) {
        // The string argument identifies the remote stream and is not checked; only a null surface
        // view is rejected.
        AlivcLog.d(TAG, "setRemoteView micId "+view+", view "+surfaceView);
        if (surfaceView == null) {
            throw new IllegalArgumentException("illegal view param");
        }
        mLiveRoom.setRemoteView(view, surfaceView);
    }

    @Override
    public void setPlayerNotifyListener(IAlivcPlayerNotifyListener playerNotifyListener) {
        AlivcLog.d(TAG, "setPlayerNotifyListener "+playerNotifyListener);
        // The listener is stored by the live room, which emits player events.
        mLiveRoom.setPlayerNotifyListener(playerNotifyListener);
    }

    @Override
    public void switchCamera() {
        AlivcLog.d(TAG, "switchCamera ");
        mLiveRoom.switchCamera();
    }

    @Override
    public void setZoom(int zoom) {
        AlivcLog.d(TAG, "setZoom "+zoom);
        mLiveRoom.setZoom(zoom);
    }

    @Override
    public void setFlash(boolean enabled) {
        AlivcLog.d(TAG, "setFlash "+enabled);
        mLiveRoom.setFlash(enabled);
    }

    @Override
    public void refreshSts(AlivcSts sts) {
        AlivcLog.d(TAG, "refreshSts sts "+sts);
        // Same validation as login. The old STS watch ends and the new one starts before the live
        // room and widget see the new STS, so if either throws, mSts and the watch are already
        // replaced.
        if (sts == null || sts.getStsAccessKey() == null || sts.getStsSecretKey() == null ||
                sts.getStsSecurityToken() == null) {
            AlivcLog.e(TAG, "refreshSts , illegal sts");
            throw new IllegalArgumentException("illegal sts");
        }

        if (mSts != null) {
            AlivcAuthManager.getInstance().unSubscribe(mSts);
        }
        mSts = sts;
        // The STS is marked valid before its expiry watch is started.
        mSts.setAuthValid(true);
        AlivcAuthManager.getInstance().subscribe(sts, 60000L, 1, mAlivcTokenListener);
        try {
            mLiveRoom.refreshSts(sts);
            mInteractiveWidget.refreshSts(sts);
            // The STS-set report is only sent once both the live room and the widget accepted the
            // new STS.
            LiveRoomReport.reportStSet(mEventReportParam, mSts.getStsExpireTime());
        } catch (IllegalArgumentException e) {
            // A rejected STS is reported under the room module with a fixed extra tag and the
            // exception is rethrown to the caller.
            ErrorReport.ErrorInfo errorInfo = new ErrorReport.ErrorInfo();
            errorInfo.errorMessage = e.getMessage();
            errorInfo.module = AlivcModule.ModuleRoom.getModule();
            errorInfo.extra = "2028";
            ErrorReport.reportErrorInfo(mEventReportParam, errorInfo);
            throw e;
        }
    }

    @Override
    public void setExposure(int exposure) {
        // Does nothing once mLiveRoom has been cleared.
        if (mLiveRoom != null) {
            mLiveRoom.setExposure(exposure);
        }
    }

    @Override
    public int getCurrentExposure() {
        // Returns 0 when mLiveRoom is null, so callers cannot tell this apart from a real exposure
        // of 0.
        if (mLiveRoom != null) {
            return mLiveRoom.getCurrentExposure();
        }
        return 0;
    }

    @Override
    public int getSupportedMaxExposure() {
        // Same null fallback of 0 as the current exposure.
        if (mLiveRoom != null) {
            return mLiveRoom.getSupportedMaxExposure();
        }
        return 0;
    }

    @Override
    public int getSupportedMinExposure() {
        // Same null fallback of 0; with the maximum this gives the range a caller may pass to
        // setExposure.
        if (mLiveRoom != null) {
            return mLiveRoom.getSupportedMinExposure();
        }
        return 0;
    }

    @Override
    public void setScalingMode(AlivcLiveScalingMode scalingMode) {
        // Ignored when mLiveRoom is null.
        if (mLiveRoom != null) {
            mLiveRoom.setScalingMode(scalingMode);
        }
    }

    @Override
    public void setInteractiveNotifyListener(IAlivcInteractiveNotifyListener interactiveNotifyListener) {
        AlivcLog.d(TAG, "setInteractiveNotifyListener "+ interactiveNotifyListener);
        // Interactive events come from the widget, so the listener is stored there and not on the
        // live room.
        mInteractiveWidget.setInteractiveNotifyListener(interactiveNotifyListener);
    }

    @Override
    public void focusCameraAtAdjustedPoint(float x, float y, boolean autoFocus) {
        AlivcLog.d(TAG, "focusCameraAtAdjustedPoint x "+x+", y" + y + ", autoFocus "+autoFocus);
        // The coordinates and the auto-focus flag are passed to the live room unchanged.
        mLiveRoom.focusCameraAtAdjustedPoint(x, y, autoFocus);
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {
        AlivcLog.d(TAG, "setAutoFocus ");
        // Only the flag is forwarded; the live room decides how it applies to the current camera.
        mLiveRoom.setAutoFocus(autoFocus);
    }
}
