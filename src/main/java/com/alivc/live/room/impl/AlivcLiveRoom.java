/*
 * Coordinates one live room session on Android through a room object (mRoom) for server requests,
 * one pusher for the local camera stream, and at most one player per remote mic, keyed by the
 * mic's appUid. A host goes through init, startPreview, enter (start pushing, then go up the mic)
 * and quit (down-mic, then quit). An audience goes through init, enter (play the first listed mic)
 * and quit. Server messages reach the message delegate, which adds, restarts or stops players,
 * stops pushing on a forbid, and quits when this user is kicked out. State shared across these
 * paths is mStatus, the room info, the player and view maps, and mHadUpMicDone; most steps also
 * feed event reports through mEventReportPublicParam.
 */
package com.alivc.live.room.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alivc.auth.AlivcAuthManager;
import com.alivc.auth.AlivcSts;
import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.AlivcEventReportPublicParam;
import com.alivc.live.base.AlivcLiveEnvironment;
import com.alivc.live.base.AlivcModule;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.base.IAlivcErrorListener;
import com.alivc.live.detect.TaoFaceFilter;
import com.alivc.live.filter.TaoBeautyFilter;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushStats;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.room.AlivcLiveRoomStatus;
import com.alivc.live.room.AlivcRoomControlStatus;
import com.alivc.live.room.report.ConnectReport;
import com.alivc.live.room.report.KickoutReport;
import com.alivc.live.room.report.StsReport;
import com.alivc.live.room.report.PreviewReport;
import com.alivc.live.room.report.RoomStatReport;
import com.alivc.live.room.report.PlayerStatReport;
import com.alivc.live.room.report.PublishStatReport;
import com.alivc.live.room.report.ErrorReport;
import com.alivc.live.room.report.BeautyReport;
import com.alivc.live.room.report.CameraReport;
import com.alivc.live.room.report.JoinReport;
import com.alivc.live.room.report.ReconnectReport;
import com.alivc.live.room.AlivcLiveRoomBase;
import com.alivc.live.room.AlivcLivePlayerBase;
import com.alivc.live.room.AlivcLivePusherBase;
import com.alivc.live.room.config.AlivcLiveRoomConfig;
import com.alivc.live.room.constants.AlivcBeautyMode;
import com.alivc.live.room.constants.AlivcLiveRole;
import com.alivc.live.room.constants.AlivcResolutionMode;
import com.alivc.live.room.environment.AlivcEnvironmentConfig;
import com.alivc.live.room.AlivcRoomSessionBase;
import com.alivc.live.room.LivePlayer;
import com.alivc.live.room.listener.IAlivcConnectionListener;
import com.alivc.live.room.listener.IAlivcLiveRoomNotifyListener;
import com.alivc.live.room.listener.IAlivcNetworkListener;
import com.alivc.live.room.listener.IAlivcPlayerNotifyListener;
import com.alivc.live.room.listener.IAlivcPusherNotifyListener;
import com.alivc.live.room.listener.IAlivcReconnectListener;
import com.alivc.live.room.model.AlivcBeautyParams;
import com.alivc.live.room.model.AlivcLiveScalingMode;
import com.alivc.live.room.model.AlivcPlayInfo;
import com.alivc.live.room.model.AlivcRoomInfo;
import com.alivc.live.room.model.AlivcPlayInfoList;
import com.alivc.live.room.model.AlivcPushInfoResult;
import com.alivc.live.room.view.AlivcSurfaceView;
import com.alivc.log.AlivcLog;
import com.alivc.log.AlivcLogLevel;
import com.alivc.message.AlivcBaseMessageDelegate;
import com.alivc.message.BaseMessage;
import com.alivc.message.constant.AlivcMsgEventName;
import com.alivc.message.impl.AlivcMessageCenter;
import com.alivc.player.AliyunErrorCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mStatus moves ROOM_INITED (init, stopPreview) to ROOM_PREVIEWING (startPreview) to
 * ROOM_PREVIEWED (first preview frame) to ROOM_ENTERING (enter). A host then goes through
 * ROOM_STARTPUSHING and ROOM_UPMICING to ROOM_STARTED. An audience goes through ROOM_ENTERED and
 * ROOM_STARTPLAYING to ROOM_STARTED. quit moves every role back to ROOM_PREVIEWED.
 */
public class AlivcLiveRoom extends AlivcLiveRoomBase {

    /**
     * Region from the last setEnvironment call. It is static, so every instance shares it, and it
     * is copied into each successful join report.
     */
    private static String mLiveEnvRegion = null;
    private static String TAG = "AlivcLiveRoom";
    /**
     * 连接
     */
    private AlivcRoomSessionBase mRoom = null;
    /**
     * Created once in the constructor and kept through quit; only release() releases it, and
     * finalize() drops the reference.
     */
    private AlivcLivePusherBase mAlivcPusher = null;
    /**
     * Players keyed by mic id (the appUid of a play info). micChangeList, enter and setRemoteView
     * add entries; a self kickout and release() clear them. A mic that leaves only has its player
     * stopped, not removed.
     */
    private Map<String,AlivcLivePlayerBase> mAlivcPlayerMap = null;
    /**
     * View bound to each mic id. It can hold a view for a mic that has no player yet, and
     * micChangeList and enter look here before falling back to mUnComsumedView.
     */
    private Map<String,AlivcSurfaceView> mAlivcPlayerViewMap = null;
    // 用于存放没有消费的view
    private Set<AlivcSurfaceView> mUnComsumedView = null;

    /**
     * 业务
     *
     */
    private Context mContext = null;
    private String mAppid = null;

    /**
     * Created on the first successful enter and merged with later enter responses. micChangeList
     * replaces its playInfoMaps wholesale, while play info refreshes extend it entry by entry.
     * Several handlers return early or throw while it is null.
     */
    private AlivcRoomInfo mAlivcRoomInfo = null;
    /**
     * Used only for event reports; changePushResolutionMode stores it, replacing null with 540P.
     */
    private AlivcResolutionMode mResolutionMode = AlivcResolutionMode.RESOLUTION_540P;
    private AlivcLiveRoomConfig mAlivcLiveRoomConfig = null;
    private IAlivcLiveRoomNotifyListener mILiveRoomNotifyListener = null;
    private IAlivcPlayerNotifyListener mILivePlayerNotifyListener = null;
    private IAlivcNetworkListener mILiveNetworkNotifyListener = null;
    private IAlivcErrorListener mIErrorListener = null;
    /**
     * Stays ROLE_NONE until enter() stores the caller's role; quit and reconnect branch on it.
     */
    private AlivcLiveRole mAlivcLiveRole = AlivcLiveRole.ROLE_NONE;
    private String mUserId = null;
    private String mRoomId = null;
    private AlivcMessageCenter mMessageCenter = null;

    /**
     * Set only after an up-mic request succeeds. realDownMic sends a down-mic request only when it
     * is set. realQuitRoom uses it to tell a host that went up the mic apart from one that never
     * got a server session.
     */
    private boolean mHadUpMicDone = false;
    /**
     * Time from the enter response to the start-push success; it is set before enteringUpMic and
     * read by onPushStarted for its report.
     */
    private long mPushStartCost = 0;
    /**
     * Set when enter() sends its request. A value of 0 means not entered, and onPushStarted then
     * reports an enter cost of 0.
     */
    private long mEnterRoomTime = 0;

    /**
     * Built by mAlivcCustomFilter.customFilterCreate and set back to null on destroy. While it is
     * null, the filter callbacks pass frames through unchanged.
     */
    private TaoBeautyFilter taoBeautyFilter = null;
    /**
     * Built by mAlivcCustomDetect.customDetectCreate; while it is null, detection returns 0.
     */
    private TaoFaceFilter taoFaceFilter = null;

    /**
     * Last credentials accepted by login(); refreshSts validates its argument but does not replace
     * this field.
     */
    private AlivcSts mSts = null;
    private AlivcEventReportPublicParam mEventReportPublicParam = null;

    /**
     * Kept by setScalingMode only when the player map is null; enter applies it to the player it
     * creates.
     */
    private AlivcLiveScalingMode mLiveScalingMode = null;

    /**
     * Several public methods check this value and throw IllegalStateException when it is not one
     * they accept.
     */
    private AlivcLiveRoomStatus mStatus = AlivcLiveRoomStatus.ROOM_IDLE;
    /**
     * Set to true when the enter request, the first push, the up-mic or the first play fails;
     * nothing in this class resets it.
     */
    private boolean mRoomError = false;

    /**
     * Optional caller listener; mPusherListener forwards pusher events to it after making its own
     * reports.
     */
    private IAlivcPusherNotifyListener mExternPusherListener = null;

    /**
     * Instance field initializers run before this body, so mPusherListener, errorPushListener and
     * mPusherNetworkListener already exist when they are handed to the pusher here. Each instance
     * owns one room object and one pusher for its whole life.
     */
    public AlivcLiveRoom() {
        mRoom = new AlivcRoom();
        mAlivcPusher = new AlivcPusher();
        mAlivcPusher.setPusherNotifyListener(mPusherListener);
        mAlivcPlayerMap = new HashMap<>();
        mAlivcPlayerViewMap = new HashMap<>();
        mUnComsumedView = new HashSet<>();

        mAlivcPusher.setErrorListener(errorPushListener);
        mAlivcPusher.setNetworkListener(mPusherNetworkListener);
    }

    /**
     * Static, so it changes the region for all instances and the shared environment config; later
     * join reports of any instance carry the new region.
     */
    public static void setEnvironment(AlivcLiveEnvironment environment) {
        mLiveEnvRegion = environment.getRegion();
        AlivcEnvironmentConfig.setEnvironment(environment);
    }

    /**************************************** message deal ***********************************************/
    private AlivcBaseMessageDelegate mLiveRoomMessageDelegate = new AlivcBaseMessageDelegate(){
        // Filled by setMessageCenter with the five event names this delegate handles, then
        // returned by getMessageTypes.
        private List<String>  events = new ArrayList<>();
        @Override
        public void dispatchMessage(BaseMessage message) {
            if(message == null){
                return;
            }
            AlivcLog.d(TAG, "Message dispatch " + AlivcMsgEventName.MSG_MIC_LIST_CHANGE.getMsgEventName());
            // Routes each message by event name. MSG_MIC_CHANGE is accepted but ignored, and names
            // not listed fall through with no action; a null message is dropped above.
            if(message.event.equals(AlivcMsgEventName.MSG_MIC_LIST_CHANGE.getMsgEventName())){
                micChangeList(message);
            }else if(message.event.equals(AlivcMsgEventName.MSG_ROOM_USER_FORBID_LIVE.getMsgEventName())){
                forbidLiveProcess(message);
            }else if(message.event.equals(AlivcMsgEventName.MSG_MIC_CHANGE.getMsgEventName())){
                // 不做处理
            }else if(message.event.equals(AlivcMsgEventName.MSG_STREAM_STATE_CHANGE.getMsgEventName())){
                streamStateChange(message);
            }else if(message.event.equals(AlivcMsgEventName.MSG_ROOM_USER_KICKOUT.getMsgEventName())){
                kickoutProcess(message);
            }
        }

        @Override
        public List<String> getMessageTypes() {
            return events;
        }
    };

    /**
     * deal with kickout event
     *
     * @param message msg
     */
    private void kickoutProcess(BaseMessage message) {
        AlivcLog.d(TAG, "Message MSG_ROOM_USER_KICKOUT ," + message.content);
        try {
            // getString throws JSONException when appUid is missing; the catch below swallows it,
            // so neither the listener call nor the report happens. optString gives an empty string
            // for a missing userData.
            JSONObject jsonObject = new JSONObject(message.content);
            String appUid = jsonObject.getString("appUid");
            String userData = jsonObject.optString("userData");

            // The listener hears about every kickout in the room, not only kickouts of this user.
            if(mILiveRoomNotifyListener != null){
                mILiveRoomNotifyListener.onNotifyKickoutUser(this, appUid, userData);
            }

            ConnectReport.reportKouUid(mEventReportPublicParam, appUid);

            // Only a kickout of this user tears the session down. Every player is stopped,
            // released and removed before quit, so quit's audience loop has nothing left to stop;
            // the view map and the unconsumed views are left as they are.
            if(appUid.equals(mUserId)){
                AlivcLog.w(TAG, "Message MSG_ROOM_USER_KICKOUT ,ME ME ME ! OMG , I AM KICKED OUT");
                AlivcLog.w(TAG, "Message MSG_ROOM_USER_KICKOUT ,player list " + mAlivcPlayerViewMap.size());

                RoomStatReport.reportEvent2015(mEventReportPublicParam);

                if(mAlivcPlayerMap != null){
                    for (AlivcLivePlayerBase player : mAlivcPlayerMap.values()) {
                        player.stopPlay(new IAlivcCallback<LivePlayer, AlivcCommonError>() {
                            @Override
                            public void onSuccess(LivePlayer data) {
                                RoomStatReport.reportEvent2015(mEventReportPublicParam);
                            }

                            @Override
                            public void onFailure(AlivcCommonError error) {
                                ErrorReport.reportError(mEventReportPublicParam, error, AlivcModule.ModulePlayer, "2015");
                            }
                        });
                        player.release();
                    }
                    mAlivcPlayerMap.clear();
                }

                // The outcome of the quit request is ignored; quit still moves mStatus to
                // ROOM_PREVIEWED.
                quit(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                    @Override
                    public void onSuccess(AlivcCommonSuccess data) {

                    }

                    @Override
                    public void onFailure(AlivcCommonError error) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户发布流状态变更通知
     *         appUid    用户appUid
     *         streamName    用户流名称
     *         streamStatus  用户流状态（1为开启，0为关闭）
     *
     * @param message msg
     */
    private void streamStateChange(BaseMessage message) {
        // Without room info there is no play list to update, so the message is dropped.
        if (mAlivcRoomInfo == null) {
            return;
        }
        try {
            AlivcLog.d(TAG, "Message MSG_STREAM_STATE_CHANGE , content :" + message.content);

            JSONObject jsonObject = new JSONObject(message.content);
            String appUid = jsonObject.optString("appUid");
            String streamName = jsonObject.optString("streamName");
            // optInt returns 0 for a missing or non-numeric streamStatus, so such a message is
            // handled as a closed stream.
            int streamStatus = jsonObject.optInt("streamStatus");
            ConnectReport.reportStreamState(mEventReportPublicParam, streamStatus);
            AlivcLog.d(TAG, "Message MSG_STREAM_STATE_CHANGE ," +
                    "micId " + appUid + ", streamStatus " + streamStatus +
                    ", in playList " + mAlivcRoomInfo.playInfoMaps.containsKey(appUid));

            // Only mics already in the play list are touched. Their stored status and stream name
            // are updated even when no player exists for the mic.
            if( mAlivcRoomInfo.playInfoMaps.containsKey(appUid) ){
                mAlivcRoomInfo.playInfoMaps.get(appUid).micStreamStatus = streamStatus;
                mAlivcRoomInfo.playInfoMaps.get(appUid).micStreamName = streamName;

                // Status 0 stops a running player but keeps it in the map, so a later status 1 can
                // start the same player again without building a new one.
                if(streamStatus == 0 && mAlivcPlayerMap.containsKey(appUid)){//正在拉流 ,并且未开流
                    mAlivcPlayerMap.get(appUid).stopPlay(new IAlivcCallback<LivePlayer, AlivcCommonError>() {
                        @Override
                        public void onSuccess(LivePlayer data) {
                            RoomStatReport.reportEvent2015(mEventReportPublicParam);
                        }

                        @Override
                        public void onFailure(AlivcCommonError error) {
                            ErrorReport.reportError(mEventReportPublicParam, error, AlivcModule.ModulePlayer, "2015");
                        }
                    });

                }else if(streamStatus == 1){
                    AlivcLog.d(TAG, "Message MSG_STREAM_STATE_CHANGE , not in playList and is open Stream");
                    // Status 1 starts a player only if one was created earlier, so a mic that
                    // never got a view stays unplayed. Any status other than 0 or 1 only updates
                    // the stored fields.
                    if( mAlivcPlayerMap.containsKey(appUid)){
                        mAlivcPlayerMap.get(appUid).startPlay(new IAlivcCallback<LivePlayer, AlivcCommonError>() {
                            @Override
                            public void onSuccess(LivePlayer data) {

                            }

                            @Override
                            public void onFailure(AlivcCommonError error) {

                            }
                        });
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 禁播通知：停止推流并通知上层
     *
     * @param message msg
     */
    private void forbidLiveProcess(BaseMessage message) {

        try {
            AlivcLog.d(TAG, "Message MSG_ROOM_USER_FORBID_LIVE");
            ConnectReport.reportFb(mEventReportPublicParam);

            // Pushing stops before the content is parsed, so it stops even when the content is not
            // valid JSON; stopPush gets no callback.
            if(mAlivcPusher != null){
                mAlivcPusher.stopPush(null);
            }

            String userData = null;
            // The content is parsed only when a listener is set. A missing userData makes
            // getString throw, the empty catch swallows it, and the listener is not called.
            if(mILiveRoomNotifyListener != null){
                JSONObject jsonObject = new JSONObject(message.content);
                userData = jsonObject.getString("userData");
                mILiveRoomNotifyListener.onForbidStream(this, userData);
            }
        } catch (Exception e) {
        }
    }

    /**
     *
     * micChangeList 连麦 下麦通知
     * tag：
     *     playInfos  拉流信息列表
     *                  appUid    拉流用户appUid
     *                  playInfo  拉流信息
     *
     *     新连麦的用户开始播放，已存在的用户更新url后重新播放，不在列表中的用户停止播放
     *
     * @param message msg
     */
    private void micChangeList(BaseMessage message) {
        String content = message.content;
        AlivcLog.d(TAG, "Message MSG_MIC_LIST_CHANGE " + content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A missing playInfos array throws JSONException before any player or the play list
            // has changed.
            JSONArray playInfos = jsonObject.getJSONArray("playInfos");

            // Collects the new mic list keyed by appUid; it drives the down-mic pass below and
            // then becomes mAlivcRoomInfo.playInfoMaps. Example: with players {A, B}, a message
            // listing B and C, and one unconsumed view, B is restarted with its new URL, C gets a
            // new player on that view, A is stopped and reported as down-mic, and the play list
            // becomes {B, C}.
            Map<String, AlivcPlayInfo> playInfoMap = new HashMap<>();
            for (int i = 0; i < playInfos.length(); i++) {
                final AlivcPlayInfo alivcPlayInfo = new AlivcPlayInfo();
                alivcPlayInfo.parseMsg(playInfos.optJSONObject(i));
                // If two entries share an appUid, the later one wins in this map, but both still
                // run the branch below; the second finds the player the first created and restarts
                // it.
                playInfoMap.put(alivcPlayInfo.appUid, alivcPlayInfo);

                /**
                 *
                 * 已经存在这个播放器，更新url并重新播放
                 */
                if (mAlivcPlayerMap.containsKey(alivcPlayInfo.appUid)) {
                    AlivcLog.d(TAG, "Message MSG_MIC_LIST_CHANGE , [old mic] ,"+
                            " notify upMic " + mILiveRoomNotifyListener);

                    // Every listed mic, known or new, gets an up-mic report and onNotifyUpMic,
                    // even a new mic that is later skipped for lack of a view.
                    ConnectReport.reportMcState(mEventReportPublicParam, 1);
                    if (mILiveRoomNotifyListener != null) {
                        mILiveRoomNotifyListener.onNotifyUpMic(this, alivcPlayInfo.appUid);
                    }

                    AlivcLivePlayerBase alivcPlayer = mAlivcPlayerMap.get(alivcPlayInfo.appUid);
                    // The stop result is ignored, and startPlay is requested right after it
                    // without waiting for the stop callback.
                    alivcPlayer.stopPlay(new IAlivcCallback<LivePlayer, AlivcCommonError>() {
                        @Override
                        public void onSuccess(LivePlayer data) {

                        }

                        @Override
                        public void onFailure(AlivcCommonError error) {

                        }
                    });

                    // The URL and its expire time are chosen with the same resolution and URL
                    // type, so the expiry stored in the player belongs to the URL that
                    // restartPlayOnUrlExpired later checks.
                    String playUrl = alivcPlayInfo.getSpecifiedUrl(mAlivcLiveRoomConfig.getPlayResolution(),
                            mAlivcLiveRoomConfig.getPlayUrlType());
                    alivcPlayer.setPlayUrl(playUrl,
                            alivcPlayInfo.getSpecifiedUrlExpireTime(mAlivcLiveRoomConfig.getPlayResolution(),
                                    mAlivcLiveRoomConfig.getPlayUrlType()));
                    AlivcLog.d(TAG, "Message MSG_MIC_LIST_CHANGE , [mic change]"+
                            " start play micId " + alivcPlayInfo.appUid + ", play Url " + playUrl );

                    alivcPlayer.startPlay(new IAlivcCallback<LivePlayer, AlivcCommonError>() {
                        @Override
                        public void onSuccess(LivePlayer data) {
                            AlivcLog.d(TAG, "Message MSG_MIC_LIST_CHANGE ," +
                                    "[mic change] , micId " + alivcPlayInfo.appUid + ", start play suc");

                        }

                        @Override
                        public void onFailure(AlivcCommonError error) {
                            AlivcLog.e(TAG, "Message MSG_MIC_LIST_CHANGE ," +
                                    "[mic change] , micId " + alivcPlayInfo.appUid + ", start play failed " + error.getErrorMessage());

                        }
                    });

                } else { /** 新增玩家*/
                    AlivcLog.d(TAG, "Message MSG_MIC_LIST_CHANGE , [new mic] , "+
                    "notify upMic " + mILiveRoomNotifyListener  );

                    ConnectReport.reportMcState(mEventReportPublicParam, 1);
                    if (mILiveRoomNotifyListener != null) {
                        mILiveRoomNotifyListener.onNotifyUpMic(this, alivcPlayInfo.appUid);
                    }

                    AlivcSurfaceView playView = null;
                    // try to get consumed view first
                    if(mAlivcPlayerViewMap.containsKey(alivcPlayInfo.appUid)){
                        playView = mAlivcPlayerViewMap.get(alivcPlayInfo.appUid);
                    }
                    // try to get unComsumed view from list
                    if(playView == null && mUnComsumedView.size() > 0){
                        Iterator<AlivcSurfaceView> iterator = mUnComsumedView.iterator();
                        // The unconsumed view taken is whichever the HashSet iterator returns
                        // first, so with several spare views the pairing of view and mic follows
                        // hash order.
                        playView = iterator.next();
                        iterator.remove();
                    }
                    // 没有可用的view时跳过这个mic
                    if(playView == null) {
                        AlivcLog.e(TAG, "Message MSG_MIC_LIST_CHANGE ," +
                                "[new mic] , without view ");
                        // Only this mic goes without a player; the remaining entries, the down-mic
                        // pass and the play info map update still run.
                        continue;
                    }

                    // The player and its view go into both maps before playing starts, so the
                    // down-mic pass below and later stream-state messages find this mic.
                    AlivcLivePlayerBase alivcPlayer = new AlivcPlayer();
                    alivcPlayer.init(mContext,mAlivcLiveRoomConfig.getAlivcPlayerConfig());
                    mAlivcPlayerMap.put(alivcPlayInfo.appUid, alivcPlayer);
                    mAlivcPlayerViewMap.put(alivcPlayInfo.appUid, playView);
                    String playUrl = alivcPlayInfo.getSpecifiedUrl(mAlivcLiveRoomConfig.getPlayResolution(),
                            mAlivcLiveRoomConfig.getPlayUrlType());
                    alivcPlayer.setPlayUrl(playUrl,
                            alivcPlayInfo.getSpecifiedUrlExpireTime(mAlivcLiveRoomConfig.getPlayResolution(),
                                    mAlivcLiveRoomConfig.getPlayUrlType()));
                    alivcPlayer.setRemoteView(alivcPlayInfo.appUid, playView);
                    alivcPlayer.setPlayerNotifyListener(notifyPlayListener);
                    alivcPlayer.setNetworkListener(mPlayerNetworkListener);
                    alivcPlayer.setErrorListener(errorPlayListener);
                    alivcPlayer.setRemoteView(alivcPlayInfo.appUid, mAlivcPlayerViewMap.get(alivcPlayInfo.appUid));

                    AlivcLog.d(TAG, "Message MSG_MIC_LIST_CHANGE ," +
                            "[new mic] , micId " + alivcPlayInfo.appUid + ", url " + playUrl );

                    RoomStatReport.UrlInfo urlInfo = new RoomStatReport.UrlInfo();
                    urlInfo.url = playUrl;
                    RoomStatReport.reportUrl(mEventReportPublicParam, urlInfo);
                    // Stored on the player so notifyPlayListener.onPlayerStarted can report the
                    // first-frame cost as now minus this time.
                    alivcPlayer.setStartPlayActTime(System.currentTimeMillis());
                    alivcPlayer.startPlay(new IAlivcCallback<LivePlayer, AlivcCommonError>() {
                        @Override
                        public void onSuccess(LivePlayer data) {
                            AlivcLog.d(TAG, "Message MSG_MIC_LIST_CHANGE ," +
                                    "[new mic] , micId " + alivcPlayInfo.appUid + ", start play suc");


                        }

                        @Override
                        public void onFailure(AlivcCommonError error) {
                            AlivcLog.e(TAG, "Message MSG_MIC_LIST_CHANGE ," +
                                    "[new mic] , micId " + alivcPlayInfo.appUid + ", start play failed " + error.getErrorMessage());

                        }
                    });
                }
            }

            // Down-mic pass: any player whose mic is missing from the new list gets a down-mic
            // report, onNotifyDownMic and a stop. Players created in the loop above are in the
            // list, so they are never stopped here.
            for (String micId: mAlivcPlayerMap.keySet()) {
                AlivcLog.d(TAG, "Message MSG_MIC_LIST_CHANGE ," +
                        "[down mic] micId " + micId + ", notify :" + mILiveRoomNotifyListener);

                if (!playInfoMap.containsKey(micId)) {   //说明不在的那些人，就是down mic了
                    ConnectReport.reportMcState(mEventReportPublicParam, 0);
                    if (mILiveRoomNotifyListener != null) {
                        mILiveRoomNotifyListener.onNotifyDownMic(this,micId);
                    }
                    // The player stays in the map with its view, so if the mic comes back in a
                    // later list the known-mic branch restarts it.
                    AlivcLivePlayerBase alivcPlayer = mAlivcPlayerMap.get(micId);
                    if (alivcPlayer != null) {
                        alivcPlayer.stopPlay(new IAlivcCallback<LivePlayer, AlivcCommonError>() {
                            @Override
                            public void onSuccess(LivePlayer data) {


                            }

                            @Override
                            public void onFailure(AlivcCommonError error) {


                            }
                        });
                    }

                }

            }
            // The play list is replaced only after every entry has been processed. Mics skipped
            // for lack of a view stay in it, which lets a later setRemoteView(null, view) pick
            // them.
            mAlivcRoomInfo.playInfoMaps = playInfoMap;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 错误监听相关
     */
    private IAlivcErrorListener errorPushListener = new IAlivcErrorListener() {
        @Override
        public void onSDKError(Object player, AlivcCommonError error) {

            AlivcLog.e(TAG, "Pusher Error :" + error.getErrorCode() + ", erroMsg :" + error.getErrorMessage()+", notify :" + mIErrorListener);
            ErrorReport.reportError(mEventReportPublicParam, error, AlivcModule.ModulePusher,null);
            // With room info present, an auth-expired error is never forwarded to mIErrorListener.
            // For a host it goes to restartPushOnUrlExpired, which refetches only when the push
            // info is missing or near expiry; for other roles only the report above is made. Every
            // other SDK error is tagged with the pusher module and forwarded.
            if( (mRoom != null) && (mAlivcRoomInfo != null) && (error != null) && (error.getErrorCode() == AliyunErrorCode.ALIVC_ERR_AUTH_EXPIRED.getCode()) ){
                if( mAlivcLiveRole == AlivcLiveRole.ROLE_HOST){
                    /** 更新pusher信息 */
                    restartPushOnUrlExpired(null);
                }
            }else if(mIErrorListener != null){
                error.setErrorModule(AlivcModule.ModulePusher.getModuleCode());
                mIErrorListener.onSDKError(AlivcLiveRoom.this, error);
            }
        }

        @Override
        public void onSystemError(Object player, AlivcCommonError error) {
            // System errors skip the auth check and are forwarded whenever a listener is set.
            AlivcLog.e(TAG, "Pusher Error :" + error.getErrorCode() + ", erroMsg :" + error.getErrorMessage());
            ErrorReport.reportError(mEventReportPublicParam, error, AlivcModule.ModulePusher,null);
            if(mIErrorListener != null){
                error.setErrorModule(AlivcModule.ModulePusher.getModuleCode());
                mIErrorListener.onSystemError(AlivcLiveRoom.this, error);
            }
        }
    };

    /**
     * 播放notify相关
     */
    private IAlivcPlayerNotifyListener notifyPlayListener = new IAlivcPlayerNotifyListener() {
        @Override
        public void onPlayerBufferingEnded(Object source, String playerId) {
            // The buffering callbacks pass the player's own source through, while the started and
            // stopped callbacks replace it with this room.
            if(mILivePlayerNotifyListener != null){
                mILivePlayerNotifyListener.onPlayerBufferingEnded(source,playerId);
            }

            RoomStatReport.reportEvent2071(mEventReportPublicParam);
        }

        @Override
        public void onPlayerBufferingStarted(Object source, String playerId) {
            if(mILivePlayerNotifyListener != null){
                mILivePlayerNotifyListener.onPlayerBufferingStarted(source,playerId);
            }

            RoomStatReport.reportEvent2070(mEventReportPublicParam);
        }

        @Override
        public void onPlayerStarted(Object source, String playerId) {
            long firstFrameCost = 0;
            // The cost stays 0 when the source is not an AlivcLivePlayerBase. Example: startPlay
            // requested at 1000 and a first frame at 1450 gives 450 milliseconds, since both
            // values come from currentTimeMillis.
            if(source instanceof AlivcLivePlayerBase ){
                AlivcLivePlayerBase livePlayer = (AlivcLivePlayerBase)source;
                firstFrameCost = System.currentTimeMillis() - livePlayer.getStartPlayActTime();
            }
            RoomStatReport.reportFirstFrame(mEventReportPublicParam, firstFrameCost);

            if(mILivePlayerNotifyListener != null){
                mILivePlayerNotifyListener.onPlayerStarted(AlivcLiveRoom.this,playerId);
            }

            RoomStatReport.reportEvent2068(mEventReportPublicParam);

            AlivcLog.d(TAG, "Player started, notify :" + mILivePlayerNotifyListener);
        }

        @Override
        public void onPlayerStopped(Object source, String playerId) {

            if(mILivePlayerNotifyListener != null){
                mILivePlayerNotifyListener.onPlayerStopped(AlivcLiveRoom.this,playerId);
            }

            RoomStatReport.reportEvent2069(mEventReportPublicParam);

            AlivcLog.w(TAG, "Player stoped, notify :" + mILivePlayerNotifyListener);
        }


    };

    private IAlivcErrorListener errorPlayListener = new IAlivcErrorListener() {
        @Override
        public void onSDKError(Object player, AlivcCommonError error) {
            AlivcLog.e(TAG, "Player Error :" + error.getErrorCode() + ", erroMsg :" + error.getErrorMessage());
            // The player module is set before reporting and forwarding, whereas the pusher handler
            // sets its module only when forwarding.
            error.setErrorModule(AlivcModule.ModulePlayer.getModuleCode());
            ErrorReport.reportError(mEventReportPublicParam, error, AlivcModule.ModulePlayer,null);

            // Only an AlivcPlayer with an auth-expired error starts recovery: all play infos are
            // refetched, and that player gets a fresh start through restartPlayer. Such an error
            // never reaches mIErrorListener, even when the refetch fails.
            if( (player instanceof AlivcPlayer) &&
                    (mRoom != null) && (mAlivcRoomInfo != null) && (error != null) &&
                    (error.getErrorCode() == AliyunErrorCode.ALIVC_ERR_AUTH_EXPIRED.getCode())){

                mRoom.getPlayInfo(mAlivcRoomInfo.roomId, new IAlivcCallback<AlivcPlayInfoList, AlivcCommonError>() {

                    @Override
                    public void onSuccess(AlivcPlayInfoList data) {
                        if (data != null) {
                            RoomStatReport.reportSuccess(mEventReportPublicParam, true,data.getRequestId());
                            for (AlivcPlayInfo alivcPlayInfo : data.playInfos) {
                                // put merges rather than replaces, so mics missing from this
                                // response keep their old entries.
                                mAlivcRoomInfo.playInfoMaps.put(alivcPlayInfo.appUid, alivcPlayInfo);
                            }

                            restartPlayer((AlivcPlayer)player,false);
                        }
                    }

                    @Override
                    public void onFailure(AlivcCommonError error) {
                        RoomStatReport.reportSuccess(mEventReportPublicParam, false,error.getRequestId());
                        ErrorReport.reportError(mEventReportPublicParam, error, AlivcModule.ModulePlayer, "2055");
                    }
                });
            }else if(mIErrorListener != null){
                mIErrorListener.onSDKError(AlivcLiveRoom.this, error);
            }
        }

        @Override
        public void onSystemError(Object player, AlivcCommonError error) {
            AlivcLog.e(TAG, "Player Error :" + error.getErrorCode() + ", erroMsg :" + error.getErrorMessage());
            error.setErrorModule(AlivcModule.ModulePlayer.getModuleCode());
            ErrorReport.reportError(mEventReportPublicParam, error, AlivcModule.ModulePlayer,null);
            if(mIErrorListener != null){
                mIErrorListener.onSystemError(AlivcLiveRoom.this, error);
            }
        }
    };

    /**
     * 网络相关
     */
    private IAlivcReconnectListener mPlayerNetworkListener = new IAlivcReconnectListener() {
        // Forwards player reconnect events to the network listener. restartPlayOnUrlExpired and
        // restartPlayer also call onReconnectFail on it directly when a URL refresh fails.
        @Override
        public void onReconnectStart() {
            PreviewReport.reportPreviewFrame(mEventReportPublicParam);
            if(mILiveNetworkNotifyListener != null){
                mILiveNetworkNotifyListener.onReconnectStart();
            }
        }

        @Override
        public void onReconnectFail() {
            PreviewReport.reportPreviewError(mEventReportPublicParam);
            if(mILiveNetworkNotifyListener != null){
                mILiveNetworkNotifyListener.onReconnectFail();
            }
        }

        @Override
        public void onReconnectSucceed() {
            PreviewReport.reportPreviewSnapshot(mEventReportPublicParam);
            if(mILiveNetworkNotifyListener != null){
                mILiveNetworkNotifyListener.onReconnectSucceed();
            }
        }
    };

    /**
     * Handles pusher connection events; unlike the player listener, most of these pass this room
     * as the source.
     */
    private IAlivcConnectionListener mPusherNetworkListener = new IAlivcConnectionListener() {
        @Override
        public void onConnectFail(Object sourceListener) {

            if(mILiveNetworkNotifyListener != null){
                mILiveNetworkNotifyListener.onConnectFail(AlivcLiveRoom.this);
            }

            AlivcLog.e(TAG, "Pusher onConnectFail");
        }

        @Override
        public void onReconnectStart() {

            if(mILiveNetworkNotifyListener != null){
                mILiveNetworkNotifyListener.onReconnectStart();
            }

            AlivcLog.e(TAG, "Pusher onReconnectStart");
        }

        @Override
        public void onReconnectFail() {

            if(mILiveNetworkNotifyListener != null){
                mILiveNetworkNotifyListener.onReconnectFail();
            }

            AlivcLog.e(TAG, "Pusher onReconnectFail");
        }

        @Override
        public void onReconnectSucceed() {

            if(mILiveNetworkNotifyListener != null){
                mILiveNetworkNotifyListener.onReconnectSucceed();
            }

            // After a successful reconnect the up-mic request is sent again, and its success sets
            // mHadUpMicDone so that a later quit sends a down-mic; a failure leaves the flag as it
            // was.
            upMic(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                @Override
                public void onSuccess(AlivcCommonSuccess data) {
                    mHadUpMicDone = true;
                }

                @Override
                public void onFailure(AlivcCommonError error) {
                }
            });

            AlivcLog.d(TAG, "Pusher onReconnectSucceed");
        }

        @Override
        public void onNetworkPoor(Object source) {
            PlayerStatReport.reportEvent2064(mEventReportPublicParam);

            if(mILiveNetworkNotifyListener != null){
                mILiveNetworkNotifyListener.onNetworkPoor(AlivcLiveRoom.this);
            }
            AlivcLog.w(TAG, "Pusher Network Poor");
        }

        @Override
        public void onSendDataTimeout(Object source) {

            if(mILiveNetworkNotifyListener != null){
                mILiveNetworkNotifyListener.onSendDataTimeout(AlivcLiveRoom.this);
            }

            AlivcLog.e(TAG, "Pusher onSendDataTimeout");
        }

        @Override
        public void onConnectionLost(Object source) {

            PlayerStatReport.reportEvent2081(mEventReportPublicParam);

            // A lost connection goes through restartPushOnUrlExpired: the push URL is refetched
            // and the pusher reconnected only when the push info is missing or close to expiry.
            // Otherwise nothing more happens here, and the network listener is not told.
            restartPushOnUrlExpired(null);

            AlivcLog.e(TAG, "Pusher onConnectionLost");
        }

        @Override
        public void onNetworkRecovery(Object source) {
            PlayerStatReport.reportEvent2076(mEventReportPublicParam);

            if(mILiveNetworkNotifyListener != null){
                mILiveNetworkNotifyListener.onNetworkRecovery(AlivcLiveRoom.this);
            }

            AlivcLog.w(TAG, "Pusher Network Recovery");
        }

        @Override
        public String onPushURLAuthenticationOverdue(Object source) {
            PlayerStatReport.reportEvent2074(mEventReportPublicParam);
            // After the report, no replacement URL is returned from this callback.
            return null;
        }
    };

    /**
     * 推流相关
     */

    private IAlivcPusherNotifyListener mPusherListener = new IAlivcPusherNotifyListener() {
        @Override
        public void onPushStarted(AlivcLivePusher pusher) {
            PlayerStatReport.reportEvent2060(mEventReportPublicParam);
            if(mExternPusherListener != null){
                mExternPusherListener.onPushStarted(pusher);
            }

            // The enter cost is measured from enter()'s request to this callback. Example:
            // mEnterRoomTime 10000 and now 12500 give 2500, reported together with mPushStartCost.
            long enterRoomCost = 0;
            if(mEnterRoomTime > 0){
                enterRoomCost = System.currentTimeMillis() - mEnterRoomTime;
            }
            PlayerStatReport.reportPlayTime(mEventReportPublicParam,mPushStartCost,enterRoomCost);
        }

        @Override
        public void onPushPauesed(AlivcLivePusher pusher) {
            PlayerStatReport.reportEvent2062(mEventReportPublicParam);
            if(mExternPusherListener != null){
                mExternPusherListener.onPushPauesed(pusher);
            }
        }

        @Override
        public void onPushResumed(AlivcLivePusher pusher) {
            PlayerStatReport.reportEvent2063(mEventReportPublicParam);
            if(mExternPusherListener != null){
                mExternPusherListener.onPushResumed(pusher);
            }
        }

        @Override
        public void onPushStoped(AlivcLivePusher pusher) {
            PlayerStatReport.reportEvent2061(mEventReportPublicParam);
            if(mExternPusherListener != null){
                mExternPusherListener.onPushStoped(pusher);
            }
        }

        @Override
        public void onPushRestarted(AlivcLivePusher pusher) {
            if(mExternPusherListener != null){
                mExternPusherListener.onPushRestarted(pusher);
            }
        }

        @Override
        public void onFirstFramePreviewed(Object pusher) {

            if(mExternPusherListener != null){
                mExternPusherListener.onFirstFramePreviewed(AlivcLiveRoom.this);
            }

            AlivcLog.d(TAG, "Pusher onFirstFramePreviewed");

            // The first preview frame moves the room to ROOM_PREVIEWED whatever the status was
            // before. That is one of the two states enter() accepts for a host.
            mStatus = AlivcLiveRoomStatus.ROOM_PREVIEWED;
        }

        @Override
        public void onDropFrame(Object pusher, int countBef, int countAft) {

            if(mExternPusherListener != null){
                mExternPusherListener.onDropFrame(AlivcLiveRoom.this, countBef, countAft);
            }

            AlivcLog.d(TAG, "Pusher onDropFrame");
        }

        @Override
        public void onAdjustBitRate(Object pusher, int currentBps, int targetBps) {

            if(mExternPusherListener != null){
                mExternPusherListener.onAdjustBitRate(AlivcLiveRoom.this, currentBps, targetBps);
            }

            AlivcLog.d(TAG, "Pusher onAdjustBitRate");
        }

        @Override
        public void onAdjustFps(Object pusher, int currentFps, int targetFps) {

            if(mExternPusherListener != null){
                mExternPusherListener.onAdjustFps(AlivcLiveRoom.this, currentFps, targetFps);
            }

            AlivcLog.d(TAG, "Pusher onAdjustFps");
        }
    };


    /**
     * 内部使用函数
     */

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the room info on first use, writes mRoomId into it, and then merges the server
     * response; enter's success path calls it.
     */
    private void updateRoomInfo(AlivcRoomInfo alivcRoomInfo) {
        if (mAlivcRoomInfo == null) {
            mAlivcRoomInfo = new AlivcRoomInfo();
        }
        mAlivcRoomInfo.roomId = mRoomId;

        mAlivcRoomInfo.mergeRoomInfo(alivcRoomInfo);
    }

    /**
     * 推流成功后上麦，完成进入房间流程
     */
    private void enteringUpMic(final AlivcRoomInfo alivcRoomInfo, final IAlivcCallback<AlivcRoomInfo, AlivcCommonError> callback){
        AlivcLog.d(TAG, "Enter Room Start push suc, to up Mic !");
        mStatus = AlivcLiveRoomStatus.ROOM_UPMICING;
        // Cleared before the request, so a quit while the up-mic is pending does not send a
        // down-mic.
        mHadUpMicDone = false;
        upMic(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
            @Override
            public void onSuccess(AlivcCommonSuccess data) {
                AlivcLog.d(TAG, "Enter Room up Mic suc, Enter room Done!");

                StsReport.StsInfo stsInfo = new StsReport.StsInfo();
                stsInfo.success = true;
                stsInfo.requestId = data.getRequestId();
                StsReport.reportStsResponse(mEventReportPublicParam, stsInfo);

                mHadUpMicDone = true;
                // The caller's callback runs before mStatus becomes ROOM_STARTED, so inside
                // onSuccess the status still reads ROOM_UPMICING.
                if (callback != null) {
                    callback.onSuccess(alivcRoomInfo);
                }
                mStatus = AlivcLiveRoomStatus.ROOM_STARTED;
            }
            @Override
            public void onFailure(AlivcCommonError error) {
                AlivcLog.e(TAG, "Enter Room up Mic Failed, error :" + error.getErrorMessage());

                StsReport.StsInfo stsInfo = new StsReport.StsInfo();
                stsInfo.success = false;
                stsInfo.requestId = error.getRequestId();
                StsReport.reportStsResponse(mEventReportPublicParam, stsInfo);
                ErrorReport.reportError(mEventReportPublicParam,error, AlivcModule.ModuleRoom, "2016");

                if (callback != null) {
                    callback.onFailure(error);
                }
                // On failure the status stays ROOM_UPMICING and the push that already started is
                // not stopped here; quit stops it later.
                mRoomError = true;
            }
        });

    }



    /** 推流地址过期时重新获取推流信息并重连 */
    private boolean restartPushOnUrlExpired(final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        // Decides whether the push info must be refetched. With no room info it returns false and
        // does nothing, and with room info but no push info it refetches. With push info it
        // refetches only when expireTime parses and lies less than 10000 ahead of
        // AlivcAuthManager.getUTCTimestampWithNtpDiff(), already past included. Example: 8000
        // ahead refetches, 15000 ahead does not, and an unparseable expireTime does not.
        boolean rtn = false;
        if (mAlivcRoomInfo != null) {
            rtn = true;
            if (mAlivcRoomInfo.pushInfo != null) {
                Date expireUTCTimeDate = AlivcAuthManager.getDateFromUTCString(mAlivcRoomInfo.pushInfo.expireTime);
                if (expireUTCTimeDate == null ||
                        (expireUTCTimeDate.getTime() -
                                AlivcAuthManager.getUTCTimestampWithNtpDiff() >= 10000)) {
                    rtn = false;
                }
            }
        }

        // The return value tells reconnect() whether a refetch was started; when it was not, the
        // pusher is reconnected directly with its current URL.
        if(rtn){
            /** 已过期或缺少推流信息，需要重新获取 */
            mRoom.getPushInfo(mAlivcRoomInfo.roomId, new IAlivcCallback<AlivcPushInfoResult, AlivcCommonError>() {


                @Override
                public void onSuccess(AlivcPushInfoResult data) {
                    // A success without push info is treated as a failure with an empty
                    // AlivcCommonError. With push info, the new RTMP URL is stored in the room
                    // info and on the pusher before reconnecting.
                    if (data != null && data.pushInfo != null) {
                        AlivcLog.d(TAG, "callback getPushInfo, Update Alivc Pusher Auth Success");

                        PlayerStatReport.reportSuccess(mEventReportPublicParam, true, data.getRequestId());

                        mAlivcRoomInfo.pushInfo = data.pushInfo;
                        mAlivcPusher.setPushUrl(mAlivcRoomInfo.pushInfo.rtmp);

                        protectReconnectPush(callback);
                    } else {
                        if (callback != null) {
                            callback.onFailure(new AlivcCommonError());
                        }
                    }
                }

                @Override
                public void onFailure(AlivcCommonError error) {
                    PlayerStatReport.reportSuccess(mEventReportPublicParam, false, error.getRequestId());
                    ErrorReport.reportError(mEventReportPublicParam,error, AlivcModule.ModuleRoom, "2056");

                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }
            });
        }
        return rtn;
    }

    /**
     * Turns any exception from the pusher's reconnect into ALIVC_ERROR_PUSHER_RECONNECT_FAIL with
     * the pusher module, reports it, and passes it to the callback when one is given.
     */
    private void protectReconnectPush(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback){
        try {
            mAlivcPusher.reconnect(callback);
        }catch (Exception e){
            AlivcCommonError alivcCommonError = new AlivcCommonError(AlivcCommonError.ALIVC_ERROR_PUSHER_RECONNECT_FAIL, e.getMessage());
            alivcCommonError.setErrorModule(AlivcModule.ModulePusher.getModuleCode());
            ErrorReport.reportError(mEventReportPublicParam, alivcCommonError, AlivcModule.ModulePusher,null);

            if(null != callback){
                callback.onFailure(alivcCommonError);
            }
        }
    }


    /**
     * Returns true and starts a refresh only when the player's expire time parses and is less than
     * 10000 ahead of the NTP-adjusted now, already past included. A time that does not parse
     * returns false, so reconnect() reconnects the player with its current URL.
     */
    private boolean restartPlayOnUrlExpired(final AlivcLivePlayerBase player) {
        boolean rtn = false;

        Date expireUTCTimeDate = AlivcAuthManager.getDateFromUTCString(player.getPlayUrlExpireTime());
        if (expireUTCTimeDate != null &&
                (expireUTCTimeDate.getTime() -
                        AlivcAuthManager.getUTCTimestampWithNtpDiff() < 10000)) {
            rtn = true;
        }

        if (rtn) {
            // Refetches the whole play list for the room, merges it entry by entry, and reconnects
            // this player through restartPlayer with reconnect=true. A failure reaches the player
            // network listener as onReconnectFail.
            mRoom.getPlayInfo(mAlivcRoomInfo.roomId, new IAlivcCallback<AlivcPlayInfoList, AlivcCommonError>() {

                @Override
                public void onSuccess(AlivcPlayInfoList data) {
                    if (data != null) {
                        RoomStatReport.reportSuccess(mEventReportPublicParam, true,data.getRequestId());
                        for (AlivcPlayInfo alivcPlayInfo : data.playInfos) {
                            mAlivcRoomInfo.playInfoMaps.put(alivcPlayInfo.appUid, alivcPlayInfo);
                        }

                        restartPlayer(player,true);
                    }
                }

                @Override
                public void onFailure(AlivcCommonError error) {
                    RoomStatReport.reportSuccess(mEventReportPublicParam, false,error.getRequestId());
                    ErrorReport.reportError(mEventReportPublicParam, error, AlivcModule.ModuleRoom, "2055");

                    if(mPlayerNetworkListener != null){
                        mPlayerNetworkListener.onReconnectFail();
                    }
                }

            });

        }
        return rtn;
    }

    /**
     * Restarts the given player with the URL of the mic it plays. With reconnect=true it
     * reconnects, otherwise it does a fresh start. When no URL for that mic is available, only
     * the reconnect path reports a failure.
     */
    private void restartPlayer(final AlivcLivePlayerBase player,final boolean reconnect) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The stop result is not awaited; the new URL is set and playing requested right
                // after.
                player.stopPlay(new IAlivcCallback<LivePlayer, AlivcCommonError>() {
                    @Override
                    public void onSuccess(LivePlayer data) {

                    }

                    @Override
                    public void onFailure(AlivcCommonError error) {

                    }
                });

                // The player's mic is its key in the player map, which release() drops.
                String micId = null;
                if (mAlivcPlayerMap != null) {
                    // The mic id is found by comparing identity with each player in the map, not
                    // by equals.
                    for (Map.Entry<String, AlivcLivePlayerBase> entry : mAlivcPlayerMap.entrySet()) {
                        if (entry.getValue() == player) {
                            micId = entry.getKey();
                        }
                    }
                }
                AlivcPlayInfo alivcPlayInfo = mAlivcRoomInfo.playInfoMaps.get(micId);
                if (alivcPlayInfo != null) {
                    String playUrl = alivcPlayInfo.getSpecifiedUrl(mAlivcLiveRoomConfig.getPlayResolution(),
                            mAlivcLiveRoomConfig.getPlayUrlType());
                    String expireTime = alivcPlayInfo.getSpecifiedUrlExpireTime(mAlivcLiveRoomConfig.getPlayResolution(),
                            mAlivcLiveRoomConfig.getPlayUrlType());
                    if (!TextUtils.isEmpty(playUrl)) {
                        player.setPlayUrl(playUrl, expireTime);

                        if(reconnect){
                            // No callback is passed here, so a caller of reconnect() hears nothing
                            // back for a player whose URL was refreshed.
                            player.reconnect(null);
                        }else{
                            player.startPlay(new IAlivcCallback<LivePlayer, AlivcCommonError>() {
                                @Override
                                public void onSuccess(LivePlayer data) {

                                }

                                @Override
                                public void onFailure(AlivcCommonError error) {

                                }
                            });
                        }

                        return;
                    }
                }

                if(reconnect) {
                    if (mPlayerNetworkListener != null) {
                        mPlayerNetworkListener.onReconnectFail();
                    }
                }
            }
        });
    }

    /**
     *
     * down Mic 通知服务器下麦，然后退出房间；未上麦时直接退出房间
     */
    private void realDownMic(final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> quitCallback){
        // The down-mic outcome is only reported. Whether it succeeds or fails, the quit request
        // follows, so a failing down-mic does not stop the room from being left.
        if (mHadUpMicDone) {
            mRoom.downMic(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                @Override
                public void onSuccess(AlivcCommonSuccess data) {
                    StsReport.StsInfo stsInfo = new StsReport.StsInfo();
                    stsInfo.success = true;
                    stsInfo.requestId = data.getRequestId();
                    StsReport.reportStsRequest(mEventReportPublicParam, stsInfo);

                    realQuitRoom(quitCallback);
                }

                @Override
                public void onFailure(AlivcCommonError error) {
                    StsReport.StsInfo stsInfo = new StsReport.StsInfo();
                    stsInfo.success = false;
                    stsInfo.requestId = error.getRequestId();
                    StsReport.reportStsRequest(mEventReportPublicParam, stsInfo);
                    ErrorReport.reportError(mEventReportPublicParam,error, AlivcModule.ModuleRoom, "2017");

                    realQuitRoom(quitCallback);
                }
            });
        } else {
            realQuitRoom(quitCallback);
        }
    }

    /**
     * 退出房间，在成功或失败的时候更新统计
     */
    private void realQuitRoom(final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> quitCallback){

        // Statuses are ordered by their numeric value. Anything before ROOM_ENTERED (idle, inited,
        // previewing) has no server session, so the quit request is skipped and the callback is
        // not called. A host gets here after its down-mic, when quit() has already moved the
        // status back, so a done up-mic counts as a session; a host that never got up the mic
        // gets here from quit() itself, before the status moves.
        if(mStatus.getStatus() < AlivcLiveRoomStatus.ROOM_ENTERED.getStatus() && !mHadUpMicDone){
            return;
        }

        try {
            mRoom.quit(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                // One LeftInfo per quit request, filled by whichever callback fires.
                PublishStatReport.LeftInfo quitArgs = new PublishStatReport.LeftInfo();
                @Override
                public void onSuccess(AlivcCommonSuccess data) {
                    quitArgs.left = true;
                    quitArgs.requestId = data.getRequestId();
                    PublishStatReport.reportLeft(mEventReportPublicParam, quitArgs);

                    if (quitCallback != null) {
                        quitCallback.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(AlivcCommonError error) {
                    quitArgs.left = false;
                    quitArgs.requestId = error.getRequestId();
                    PublishStatReport.reportLeft(mEventReportPublicParam, quitArgs);
                    ErrorReport.reportError(mEventReportPublicParam,error, AlivcModule.ModuleRoom, "2003");
                    if (quitCallback != null) {
                        quitCallback.onFailure(error);
                    }
                }
            });
        }catch (IllegalStateException|IllegalArgumentException e){
            AlivcLog.e(TAG, "message:" + e.getMessage() + " stack:" + Log.getStackTraceString(e));
        }
    }

    /**外部API接口 */

    /**
     *
     * kickout a uid
     * @param uid 被踢的uid
     * @param param 附带给对方的参数
     * @param time 被踢的时长
     * @param callback 回调函数
     */
    @Override
    public void kickout(final String uid,String param,long time,final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "kickout " + uid + ", reason " + param + ", duration " + time);
        try {
            mRoom.kickout(uid, param, time, new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                @Override
                public void onSuccess(AlivcCommonSuccess data) {
                    KickoutReport.KickoutInfo kickoutInfo = new KickoutReport.KickoutInfo();
                    kickoutInfo.requestId = data.getRequestId();
                    kickoutInfo.kicked = true;
                    kickoutInfo.uid = uid;
                    KickoutReport.reportKickout(mEventReportPublicParam,kickoutInfo);

                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(AlivcCommonError error) {
                    KickoutReport.KickoutInfo kickoutInfo = new KickoutReport.KickoutInfo();
                    kickoutInfo.kicked = false;
                    kickoutInfo.uid = uid;
                    KickoutReport.reportKickout(mEventReportPublicParam,kickoutInfo);
                    ErrorReport.reportError(mEventReportPublicParam,error,AlivcModule.ModuleRoom, "2024");

                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }
            });
        } catch (IllegalStateException|IllegalArgumentException e) {
            KickoutReport.KickoutInfo kickoutInfo = new KickoutReport.KickoutInfo();
            kickoutInfo.kicked = false;
            kickoutInfo.uid = uid;
            KickoutReport.reportKickout(mEventReportPublicParam,kickoutInfo);
            throw e;
        }
    }


    /**
     * 取消kickout操作
     */
    @Override
    public void cancelKickout(final String opAppUid,
                              final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "cancelKickout " + opAppUid );
        try {
            mRoom.cancelKickout(opAppUid, new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                @Override
                public void onSuccess(AlivcCommonSuccess data) {
                    KickoutReport.reportKickoutResult(mEventReportPublicParam, true, opAppUid, data.getRequestId());

                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(AlivcCommonError error) {
                    KickoutReport.reportKickoutResult(mEventReportPublicParam, false, opAppUid, error.getRequestId());
                    ErrorReport.reportError(mEventReportPublicParam,error, AlivcModule.ModuleRoom, "2032");
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }
            });
        } catch (IllegalArgumentException|IllegalStateException e) {
            KickoutReport.reportKickoutResult(mEventReportPublicParam, false, opAppUid, "");
            throw e;
        }
    }


    /**
     * 释放对房间和推流器的引用
     */
    @Override
    protected void finalize(){
        mRoom = null;
        mAlivcPusher = null;
    }

    @Override
    public void init(Context context, String appId, AlivcLiveRoomConfig config) {
        AlivcLog.d(TAG, "init " + context + ", appId " + appId + ", config " + config);
        // Only context and config are checked, not appId. mStatus is not checked either, so
        // calling init again resets the state to ROOM_INITED and replaces the report parameters.
        if (context == null || config == null) {
            throw new IllegalArgumentException("illegal input parameters !");
        }
        // Reset so that realDownMic and realQuitRoom treat this session as not up the mic.
        mHadUpMicDone = false;
        mAlivcLiveRoomConfig = config;

        mContext = context;
        mAppid = appId;
        mRoom.init(appId,mAlivcLiveRoomConfig.getAlivcRoomConfig());

        // All reports in this class pass this object; enter later adds room, user, role and a
        // trace id to it. Until init runs it is null.
        mEventReportPublicParam = new AlivcEventReportPublicParam(mContext,mAppid);
        // Only an AlivcRoom takes the report parameters; the constructor always builds an
        // AlivcRoom.
        if(mRoom instanceof  AlivcRoom){
            ((AlivcRoom)mRoom).setEventPublicParams(mEventReportPublicParam);
        }

        mStatus = AlivcLiveRoomStatus.ROOM_INITED;

        AlivcLog.d(TAG, "init done " + mStatus);
    }

    public AlivcEventReportPublicParam getEventReportPublicParam() {
        return mEventReportPublicParam;
    }

    @Override
    public void setLogEnable(boolean enabled) {

    }

    @Override
    public void setLogLevel(AlivcLogLevel logLevel) {
    }

    @Override
    public void refreshSts(AlivcSts sts) {

        AlivcLog.d(TAG, "refreshSts sts " + mSts);
        // Access key, secret key and security token must each be non-null and non-empty. Otherwise
        // IllegalArgumentException is thrown and the room is not touched.
        if( sts == null || sts.getStsAccessKey() == null || "".equals(sts.getStsAccessKey()) ||
                sts.getStsSecretKey() == null || "".equals(sts.getStsSecretKey()) ||
                sts.getStsSecurityToken() == null || "".equals(sts.getStsSecurityToken())){
            throw new IllegalArgumentException("illegal sts");
        }

        mRoom.refreshSts(sts);
    }

    @Override
    public void setErrorRoomListener(IAlivcErrorListener errorRoomListener) {
        AlivcLog.d(TAG, "setErrorRoomListener " + errorRoomListener);

        mIErrorListener = errorRoomListener;
    }

    @Override
    public void setNetworkListener(IAlivcNetworkListener networkListener) {
        AlivcLog.d(TAG, "setNetworkListener" );
        mILiveNetworkNotifyListener = networkListener;
    }

    @Override
    public void setLiveRoomNotifyListener(IAlivcLiveRoomNotifyListener liveRoomNotifyListener) {
        AlivcLog.d(TAG, "setLiveRoomNotifyListener " + liveRoomNotifyListener);
        mILiveRoomNotifyListener = liveRoomNotifyListener;
    }

    @Override
    public void setLocalView(AlivcSurfaceView surfaceView) {
        AlivcLog.d(TAG, "setLocalView view" + surfaceView);

        // The report records whether the pusher accepted the view. An IllegalArgumentException is
        // reported as invalid and rethrown; other exceptions skip the report.
        try {
            mAlivcPusher.setLocalView(surfaceView);
            JoinReport.reportValid(mEventReportPublicParam, true);
        }catch (IllegalArgumentException e){
            JoinReport.reportValid(mEventReportPublicParam, false);
            throw e;
        }

    }

    @Override
    public void startPreview(final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "startPreview " + mStatus);
        // Only ROOM_INITED is accepted, so a second startPreview needs stopPreview first.
        if(!mStatus.equals(AlivcLiveRoomStatus.ROOM_INITED)){
            throw new IllegalStateException("Illegal state, your state is "+mStatus);
        }

        // The pusher is initialised only while its status is IDLE; past IDLE the existing pusher
        // setup is reused.
        if(mAlivcPusher.getPushStatus() == AlivcLivePushStats.IDLE) {
            mAlivcPusher.init(mContext, mAlivcLiveRoomConfig.getAlivcPusherConfig());
        }

        // Built-in beauty: STANDARD installs only the beauty filter, and PROFESSIONAL also
        // installs face detection. The custom modes install nothing here and rely on
        // setCustomFilter and setCustomDetect.
        if ((mAlivcLiveRoomConfig.getBeautyMode().equals(AlivcBeautyMode.BEAUTY_LEVEL_STANDARD))||
                (mAlivcLiveRoomConfig.getBeautyMode().equals(AlivcBeautyMode.BEAUTY_LEVEL_PROFESSIONAL))){
            mAlivcPusher.setCustomFilter(mAlivcCustomFilter);
        }

        if (mAlivcLiveRoomConfig.getBeautyMode().equals(AlivcBeautyMode.BEAUTY_LEVEL_PROFESSIONAL)){
            mAlivcPusher.setCustomDetect(mAlivcCustomDetect);
        }

        // The status moves before the asynchronous start, so it reads ROOM_PREVIEWING even if the
        // start later fails; onFirstFramePreviewed moves it on.
        mStatus = AlivcLiveRoomStatus.ROOM_PREVIEWING;

        mAlivcPusher.startPreview(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
            @Override
            public void onSuccess(AlivcCommonSuccess data) {
                JoinReport.reportEnterResult(mEventReportPublicParam, true);
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(AlivcCommonError error) {
                JoinReport.reportEnterResult(mEventReportPublicParam, false);
                ErrorReport.reportError(mEventReportPublicParam,error,AlivcModule.ModulePusher ,"2038");
                if (callback != null) {
                    callback.onFailure(error);
                }

            }
        });

        AlivcLog.d(TAG, "startPreview done " + mStatus);

    }

    @Override
    public void setCustomFilter(AlivcLivePushCustomFilter customFilter) {
        // Accepted only in CUSTOM_GPU or CUSTOM_CPU_GPU, the modes where startPreview installs no
        // built-in filter. The report runs only if the pusher call returns normally.
        if (!(mAlivcLiveRoomConfig.getBeautyMode().equals(AlivcBeautyMode.BEAUTY_LEVEL_CUSTOM_GPU)) &&
                !(mAlivcLiveRoomConfig.getBeautyMode().equals(AlivcBeautyMode.BEAUTY_LEVEL_CUSTOM_CPU_GPU))){
            throw new IllegalArgumentException("beauty mode is " + mAlivcLiveRoomConfig.getBeautyMode().toString());
        }
        if(mAlivcPusher == null){
            throw new IllegalStateException("you should init first");
        }

        try {
            mAlivcPusher.setCustomFilter(customFilter);
        }catch (IllegalStateException |IllegalArgumentException e){
            throw e;
        }

        BeautyReport.reportBeautyDefault(mEventReportPublicParam);
    }

    @Override
    public void setCustomDetect(AlivcLivePushCustomDetect customDetect) {
        // Accepted only in CUSTOM_CPU or CUSTOM_CPU_GPU; in PROFESSIONAL mode, startPreview sets
        // the built-in detector instead.
        if (!(mAlivcLiveRoomConfig.getBeautyMode().equals(AlivcBeautyMode.BEAUTY_LEVEL_CUSTOM_CPU)) &&
                !(mAlivcLiveRoomConfig.getBeautyMode().equals(AlivcBeautyMode.BEAUTY_LEVEL_CUSTOM_CPU_GPU))) {
            throw new IllegalArgumentException("beauty mode is " + mAlivcLiveRoomConfig.getBeautyMode().toString());
        }
        if(mAlivcPusher == null){
            throw new IllegalStateException("you should init first");
        }

        try {
            mAlivcPusher.setCustomDetect(customDetect);
        }catch (IllegalStateException |IllegalArgumentException e){
            throw e;
        }
    }

    /**
     * Adapter for the built-in beauty filter, driven by the pusher. create builds a
     * TaoBeautyFilter, and process returns the input texture unchanged while no filter exists.
     * destroy releases the filter and forgets it, so a later create starts over.
     */
    private AlivcLivePushCustomFilter mAlivcCustomFilter = new AlivcLivePushCustomFilter() {
        @Override
        public void customFilterCreate() {
            taoBeautyFilter = new TaoBeautyFilter();
            taoBeautyFilter.customFilterCreate();
        }

        @Override
        public void customFilterUpdateParam(float beautyLevel, float cheekThin, float cheekV, float cheekNarrow, float cheekShort, float beautyWhite, float beautyBuffing) {
            if(taoBeautyFilter != null){
                taoBeautyFilter.customFilterUpdateParam(beautyLevel, cheekThin, cheekV, cheekNarrow, cheekShort, beautyWhite, beautyBuffing);
            }
        }

        @Override
        public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
            int process =inputTexture;
            if(taoBeautyFilter != null){
                process = taoBeautyFilter.customFilterProcess(inputTexture, textureWidth, textureHeight, extra);
            }
            return process;
        }

        @Override
        public void customFilterDestroy() {
            if(taoBeautyFilter != null){
                taoBeautyFilter.customFilterDestroy();
            }
            taoBeautyFilter = null;
        }

        @Override
        public void customFilterSwitch(boolean open) {
            if(taoBeautyFilter != null){
                taoBeautyFilter.customFilterSwitch(open);
            }
        }
    };

    /**
     * Adapter for face detection: create builds a TaoFaceFilter with the room's context, and
     * process returns 0 until one has been created.
     */
    private AlivcLivePushCustomDetect mAlivcCustomDetect = new AlivcLivePushCustomDetect() {
        @Override
        public void customDetectCreate() {
            taoFaceFilter = new TaoFaceFilter(mContext);
            taoFaceFilter.customDetectCreate();
        }

        @Override
        public long customDetectProcess (long inputTexture, int textureWidth, int textureHeight, int textureFmt, int textureRotation, long mctxPtr){
            long process = 0;
            if(taoFaceFilter != null){
                process = taoFaceFilter.customDetectProcess(inputTexture, textureWidth, textureHeight, textureFmt, textureRotation, mctxPtr);
            }
            return process;
        }

        @Override
        public void customDetectDestroy() {
            if(taoFaceFilter != null){
                taoFaceFilter.customDetectDestroy();
            }
        }
    };

    @Override
    public void stopPreview() {
        AlivcLog.d(TAG, "stopPreview");
        // Only ROOM_INITED is refused, so this can be called in any later state, including while
        // in a room; on success the status goes back to ROOM_INITED.
        if(mStatus.equals(AlivcLiveRoomStatus.ROOM_INITED)){
            throw new IllegalStateException("you should startPreview first !");
        }

        // An IllegalStateException from the pusher is reported as a failed quit and rethrown,
        // leaving mStatus unchanged.
        try {
            mAlivcPusher.stopPreview();
        } catch (IllegalStateException e) {
            JoinReport.reportQuitResult(mEventReportPublicParam, false);
            throw e;
        }
        JoinReport.reportQuitResult(mEventReportPublicParam, true);
        mStatus = AlivcLiveRoomStatus.ROOM_INITED;

        AlivcLog.d(TAG, "stopPreview done " + mStatus);
    }

    @Override
    public void enter(final String roomId, final String userId, String data, final AlivcLiveRole userRole,
                      final IAlivcCallback<AlivcRoomInfo, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "Enter roomId :" + roomId + ", userId " + userId + ", userDesp " + data + ", userRole " + userRole.getLivingRoleName());
        if (roomId == null) {
            throw new IllegalArgumentException("illegal roomId");
        }
        if (userId == null) {
            throw new IllegalArgumentException("illegal userId");
        }
        if (userRole.equals(AlivcLiveRole.ROLE_NONE)) {
            throw new IllegalArgumentException("illegal role, none");
        }

        // A host must be previewing or already showing frames. Any other role must be in
        // ROOM_INITED, which a finished quit does not give, since quit leaves ROOM_PREVIEWED.
        if(userRole.equals(AlivcLiveRole.ROLE_HOST)){
            if( ! ( mStatus.equals(AlivcLiveRoomStatus.ROOM_PREVIEWING) || mStatus.equals(AlivcLiveRoomStatus.ROOM_PREVIEWED)) ){
                throw new IllegalStateException("Illegal state , your state is "+mStatus);
            }
        }else{
            if( !mStatus.equals(AlivcLiveRoomStatus.ROOM_INITED)){
                throw new IllegalStateException("Illegal state , your state is "+mStatus);
            }
        }

        mRoomId = roomId;
        mAlivcLiveRole = userRole;
        mUserId = userId;

        mEventReportPublicParam.setRoomId(mRoomId);
        mEventReportPublicParam.setUserId(mUserId);
        mEventReportPublicParam.setRole(mAlivcLiveRole.getLivingRoleName());
        // Each enter call sets a new random trace id on the report parameters.
        mEventReportPublicParam.setTraceId(UUID.randomUUID().toString());

        // The status stays ROOM_ENTERING until the response arrives, and a failed request leaves
        // it there.
        mStatus = AlivcLiveRoomStatus.ROOM_ENTERING;
        mEnterRoomTime = System.currentTimeMillis();

        mRoom.enter(roomId, userId, data, userRole, new IAlivcCallback<AlivcRoomInfo, AlivcCommonError>() {
            @Override
            public void onSuccess(AlivcRoomInfo data) {

                JoinReport.JoinInfo joinInfo = new JoinReport.JoinInfo();
                joinInfo.enterRoundTripTime = System.currentTimeMillis() - mEnterRoomTime;
                joinInfo.requestId = data.requestId;
                joinInfo.region = mLiveEnvRegion;
                joinInfo.joined = true;
                joinInfo.role = mAlivcLiveRole.getLivingRoleName();
                JoinReport.reportJoinInfo(mEventReportPublicParam, joinInfo);

                // The room info is stored for every role before branching. A role other than host
                // or audience goes no further and gets no callback.
                updateRoomInfo(data);

                // Reference point for mPushStartCost: the time the enter response was handled, not
                // the time of the request.
                long enterRoomTime = System.currentTimeMillis();
                /** 主播：先开始推流，推流成功后上麦 */
                if (userRole.equals(AlivcLiveRole.ROLE_HOST)) {

                    // In a forbidden room the host neither pushes nor goes up the mic: the host is
                    // in the room, onForbidStream fires with null userData and the enter fails.
                    if(data.roomControlStatus == AlivcRoomControlStatus.RoomControlStatusForbid.getControlStatus()){
                        ConnectReport.reportFb(mEventReportPublicParam);
                        mStatus = AlivcLiveRoomStatus.ROOM_ENTERED;

                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mILiveRoomNotifyListener != null){
                                    mILiveRoomNotifyListener.onForbidStream(AlivcLiveRoom.this, null);
                                }
                            }
                        });

                        if(callback != null){
                            AlivcCommonError error = new AlivcCommonError(AlivcCommonError.ALIVC_ERROR_ROOM_FORBID_PUSH_STREAM, "forbid live");
                            error.setErrorModule(AlivcModule.ModuleRoom.getModuleCode());
                            callback.onFailure(error);
                        }
                    }else{
                        // For a host in a room that is not forbidden, the push URL from the
                        // response becomes the report video URL and the pusher's URL, then pushing
                        // starts. The URL report is sent once before the start and again after a
                        // successful start.
                        AlivcLog.d(TAG, "Enter Room request suc !, to push url " + data.pushInfo.rtmp);
                        AlivcEventReportPublicParam.setVideoUrl( data.pushInfo.rtmp);
                        mAlivcPusher.setPushUrl(data.pushInfo.rtmp);
                        mStatus = AlivcLiveRoomStatus.ROOM_STARTPUSHING;

                        PlayerStatReport.UrlResolutionInfo urlResolutionInfo = new PlayerStatReport.UrlResolutionInfo();
                        urlResolutionInfo.url = data.pushInfo.rtmp;
                        urlResolutionInfo.resolution = mResolutionMode.mResolutionDesp;
                        PlayerStatReport.reportUrlInfo(mEventReportPublicParam,urlResolutionInfo);

                        mAlivcPusher.startPush(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                            @Override
                            public void onSuccess(AlivcCommonSuccess success) {
                                PlayerStatReport.UrlResolutionInfo urlResolutionInfo = new PlayerStatReport.UrlResolutionInfo();
                                urlResolutionInfo.url = data.pushInfo.rtmp;
                                urlResolutionInfo.resolution = mResolutionMode.mResolutionDesp;
                                PlayerStatReport.reportUrlInfo(mEventReportPublicParam,urlResolutionInfo);

                                // Example: response handled at 5000 and push success at 5800 give
                                // mPushStartCost 800, which onPushStarted reads.
                                mPushStartCost = System.currentTimeMillis() - enterRoomTime;
                                enteringUpMic(data, callback);
                            }

                            @Override
                            public void onFailure(AlivcCommonError error) {
                                // A push failure ends the enter through the callback's onFailure;
                                // the status stays ROOM_STARTPUSHING and no up-mic is sent.
                                AlivcLog.e(TAG, "Enter Room Start push failed, error :" + error.getErrorMessage());
                                ErrorReport.reportError(mEventReportPublicParam,error,AlivcModule.ModulePusher ,"2010");

                                if(callback != null){
                                    callback.onFailure(error);
                                }

                                mRoomError = true;
                            }
                        });
                    }

                } else if (userRole.equals(AlivcLiveRole.ROLE_AUDIENCE)) { /** 观众：开始拉流 */
                    // Only the first play info the map's iterator returns is played here; other
                    // mics get players through micChangeList or setRemoteView.
                    mStatus = AlivcLiveRoomStatus.ROOM_ENTERED;

                    AlivcLog.d(TAG, "Enter Room request suc !, to pull stream size " + data.playInfoMaps.size());
                    if(data.playInfoMaps.size() > 0){
                        final AlivcPlayInfo alivcPlayInfo = data.playInfoMaps.values().iterator().next();

                        String playUrl = alivcPlayInfo.getSpecifiedUrl(mAlivcLiveRoomConfig.getPlayResolution(),
                                mAlivcLiveRoomConfig.getPlayUrlType());

                        String expireTime = alivcPlayInfo.getSpecifiedUrlExpireTime(mAlivcLiveRoomConfig.getPlayResolution(),
                                mAlivcLiveRoomConfig.getPlayUrlType());

                        AlivcEventReportPublicParam.setVideoUrl(playUrl);

                        final String playerId = alivcPlayInfo.appUid;

                        AlivcLog.d(TAG, "Enter Room , start to play micId " + playerId + ", url " + playUrl);

                        AlivcSurfaceView playView = null;
                        if(mAlivcPlayerViewMap.containsKey(playerId)){
                            playView = mAlivcPlayerViewMap.get(playerId);
                        }

                        AlivcLog.d(TAG, "Enter Room ,play view Map for micId " + playerId + " null, look for unComsumed view " + mUnComsumedView.size() );

                        // 没有绑定的view时，使用未消费的view
                        if(playView == null && mUnComsumedView.size() > 0){
                            Iterator<AlivcSurfaceView> iterator = mUnComsumedView.iterator();
                            playView = iterator.next();
                            iterator.remove();
                        }

                        AlivcLog.d(TAG, "Enter Room ,ready to play : view "+ playView);
                        // A new player is built only when a view is found and no player exists
                        // yet. A player that setRemoteView created earlier is reused with its own
                        // view.
                        if(playView != null && mAlivcPlayerMap.get(playerId) == null){
                            AlivcLivePlayerBase alivcPlayer = new AlivcPlayer();
                            alivcPlayer.init(mContext,mAlivcLiveRoomConfig.getAlivcPlayerConfig());
                            mAlivcPlayerMap.put(playerId, alivcPlayer);

                            /** 更新scalingMode */
                            if( mLiveScalingMode != null){
                                alivcPlayer.setScalingMode(mLiveScalingMode);
                            }

                            alivcPlayer.setPlayerNotifyListener(notifyPlayListener);
                            alivcPlayer.setNetworkListener(mPlayerNetworkListener);
                            alivcPlayer.setErrorListener(errorPlayListener);
                            alivcPlayer.setRemoteView(playerId, playView);
                            mAlivcPlayerViewMap.put(playerId, playView);
                        }

                        AlivcLog.d(TAG, "Enter Room , is in play list " + mAlivcPlayerMap.containsKey(playerId));

                        // Without a view and without an earlier player nothing is played, yet the
                        // enter still reports success below.
                        if(mAlivcPlayerMap.containsKey(playerId)){
                            AlivcLivePlayerBase alivcPlayer = mAlivcPlayerMap.get(playerId);
                            alivcPlayer.setPlayUrl(playUrl,expireTime);

                            mStatus = AlivcLiveRoomStatus.ROOM_STARTPLAYING;

                            RoomStatReport.UrlInfo urlInfo = new RoomStatReport.UrlInfo();
                            urlInfo.url = playUrl;
                            RoomStatReport.reportUrl(mEventReportPublicParam,urlInfo);

                            alivcPlayer.setStartPlayActTime(System.currentTimeMillis());
                            alivcPlayer.startPlay(new IAlivcCallback<LivePlayer, AlivcCommonError>() {
                                @Override
                                public void onSuccess(LivePlayer data) {
                                    AlivcLog.d(TAG, "Enter Room , start play suc ! enterRoom done !");

                                    RoomStatReport.UrlInfo urlInfo = new RoomStatReport.UrlInfo();
                                    urlInfo.url = playUrl;
                                    RoomStatReport.reportUrl(mEventReportPublicParam,urlInfo);

                                    mStatus = AlivcLiveRoomStatus.ROOM_STARTED;
                                }

                                @Override
                                public void onFailure(AlivcCommonError error) {
                                    AlivcLog.e(TAG, "Enter Room , start play failed :" + error.getErrorMessage());
                                    ErrorReport.reportError(mEventReportPublicParam,error, AlivcModule.ModulePlayer, "2013");

                                    if(callback != null){
                                        callback.onFailure(error);
                                    }

                                    mRoomError = true;
                                }
                            });
                        }
                    }

                    // The callback succeeds as soon as playing is requested, not when playing
                    // starts. If startPlay then fails, onFailure is called on the same callback as
                    // well.
                    if(callback != null){
                        callback.onSuccess(data);
                    }

                }
            }

            @Override
            public void onFailure(AlivcCommonError error) {
                AlivcLog.e(TAG, "Enter Room request failed, " + error.getErrorMessage());
                ErrorReport.reportError(mEventReportPublicParam,error,AlivcModule.ModuleRoom ,"2002");

                if (callback != null) {
                    // A refusal recognised by this message text is re-coded as
                    // ALIVC_ERROR_ROOM_NOT_AUTHORIZED_ENTER_ROOM, keeping the server message;
                    // every other error passes through unchanged.
                    if(error.getErrorMessage().contains("The specified UID is not authorized to enter room")){
                        callback.onFailure(new AlivcCommonError(AlivcCommonError.ALIVC_ERROR_ROOM_NOT_AUTHORIZED_ENTER_ROOM, error.getErrorMessage()));
                    }else{
                        callback.onFailure(error);
                    }
                }

                mRoomError = true;
            }
        });
    }

    @Override
    public void quit(final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> quitCallback) {

        AlivcLog.d(TAG, "Quit Room Start" );
        // For a host, the down-mic and quit requests are sent asynchronously, then pushing stops
        // at once without waiting for them. Any exception on this path is swallowed.
        if (mAlivcLiveRole.getLivingRole() == AlivcLiveRole.ROLE_HOST.getLivingRole()) {
            /** 主播：下麦后退出房间，并停止推流 */
            try {
                realDownMic(quitCallback);

                PlayerStatReport.reportEvent2012(mEventReportPublicParam);

                mAlivcPusher.stopPush(null);

                PlayerStatReport.reportEvent2061(mEventReportPublicParam);
            } catch (Exception e) {
            }
        } else if (mAlivcLiveRole.getLivingRole() == AlivcLiveRole.ROLE_AUDIENCE.getLivingRole()) {
            /** 观众：退出房间，然后停止拉流 */
            realQuitRoom(quitCallback);

            // For an audience, the quit request goes first, then every player is stopped. The
            // players stay in the map until a self kickout or release() releases them.
            RoomStatReport.reportEvent2015(mEventReportPublicParam);
            for (final AlivcLivePlayerBase alivcPlayer : mAlivcPlayerMap.values()) {
                alivcPlayer.stopPlay(new IAlivcCallback<LivePlayer, AlivcCommonError>() {
                    @Override
                    public void onSuccess(LivePlayer data) {
                        RoomStatReport.reportEvent2015(mEventReportPublicParam);
                    }

                    @Override
                    public void onFailure(AlivcCommonError error) {
                        ErrorReport.reportError(mEventReportPublicParam,error, AlivcModule.ModulePlayer, "2015");
                    }
                });
            }
        }

        // Every role, ROLE_NONE included, ends in ROOM_PREVIEWED right away, before any server
        // response arrives.
        mStatus = AlivcLiveRoomStatus.ROOM_PREVIEWED;
        AlivcLog.d(TAG, "Quit Room Done" );
    }



    public void setMessageCenter(AlivcMessageCenter messageCenter) {
        mMessageCenter = messageCenter;
        // The event names are added to the delegate's list before the delegate is registered with
        // the message center.
        mLiveRoomMessageDelegate.getMessageTypes().add(AlivcMsgEventName.MSG_MIC_LIST_CHANGE.getMsgEventName());
        mLiveRoomMessageDelegate.getMessageTypes().add(AlivcMsgEventName.MSG_MIC_CHANGE.getMsgEventName());
        mLiveRoomMessageDelegate.getMessageTypes().add(AlivcMsgEventName.MSG_ROOM_USER_FORBID_LIVE.getMsgEventName());
        mLiveRoomMessageDelegate.getMessageTypes().add(AlivcMsgEventName.MSG_ROOM_USER_KICKOUT.getMsgEventName());
        mLiveRoomMessageDelegate.getMessageTypes().add(AlivcMsgEventName.MSG_STREAM_STATE_CHANGE.getMsgEventName());
        mMessageCenter.addMessageDelegate(mLiveRoomMessageDelegate);
    }

    private void upMic(final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {

        // A pass-through only; callers set mHadUpMicDone themselves on success.
        mRoom.upMic(callback);

    }

    @Override
    public void setPlayerNotifyListener(IAlivcPlayerNotifyListener playerNotifyListener) {
        AlivcLog.d(TAG, "setPlayerNotifyListener");
        this.mILivePlayerNotifyListener = playerNotifyListener;
    }

    @Override
    public void setPusherNotifyListener(IAlivcPusherNotifyListener pusherNotifyListener) {
        AlivcLog.d(TAG, "setPusherNotifyListener");
        mExternPusherListener = pusherNotifyListener;
    }

    @Override
    public int getSupportedMaxExposure() {
        // Returns 0, with no report, when the pusher reference is null; the other exposure getters
        // below follow the same rule.
        int maxExposure = 0;
        if(mAlivcPusher != null){
            maxExposure = mAlivcPusher.getSupportedMaxExposure();
            CameraReport.reportMaxExposure(mEventReportPublicParam, maxExposure);
        }
        return maxExposure;
    }

    @Override
    public int getCurrentExposure() {
        int currentExposure = 0;
        if(mAlivcPusher != null){
            currentExposure = mAlivcPusher.getCurrentExposure();
            CameraReport.reportCurrentExposure(mEventReportPublicParam, currentExposure);
        }
        return currentExposure;
    }

    @Override
    public void setExposure(int exposure) {
        if(mAlivcPusher != null){
            mAlivcPusher.setExposure( exposure);
            CameraReport.reportExposure(mEventReportPublicParam, exposure);
        }
    }

    @Override
    public int getSupportedMinExposure() {
        int minExposure = 0;
        if(mAlivcPusher != null){
            minExposure = mAlivcPusher.getSupportedMinExposure();
            CameraReport.reportMinExposure(mEventReportPublicParam, minExposure);
        }
        return minExposure;

    }

    @Override
    public void resume() {
        AlivcLog.d(TAG, "resume");
        if(mAlivcPusher != null){
            // Pusher errors are swallowed so the players are still resumed and the report still
            // runs; pause below does the same.
            try {
                mAlivcPusher.resume();
            }catch (Exception e){
            }
        }
        if(mAlivcPlayerMap != null && !mAlivcPlayerMap.isEmpty()){
            for (AlivcLivePlayerBase player : mAlivcPlayerMap.values()) {
                if(player != null){
                    player.resume();
                }
            }
        }
        if(mEventReportPublicParam != null){
            PreviewReport.reportPreviewStop(mEventReportPublicParam);
        }

    }

    @Override
    public void pause() {
        AlivcLog.d(TAG, "pause");
        if(mAlivcPusher != null){
            try {
                mAlivcPusher.pause();
            }catch (Exception e){
            }
        }
        if(mAlivcPlayerMap != null && !mAlivcPlayerMap.isEmpty()){
            for (AlivcLivePlayerBase player : mAlivcPlayerMap.values()) {
                if(player != null){
                    player.pause();
                }
            }
        }
        if(mEventReportPublicParam != null){
            PreviewReport.reportPreviewStart(mEventReportPublicParam);
        }

    }

    @Override
    public void release() {
        AlivcLog.d(TAG, "release");
        try {
            // quit runs first, while the pusher and players still exist, so pushing or playing
            // stops and the server session ends before they are released. Any exception from quit
            // is ignored.
            quit(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                @Override
                public void onSuccess(AlivcCommonSuccess data) {

                }

                @Override
                public void onFailure(AlivcCommonError error) {

                }
            });
        }catch (Exception e){
        }

        if(mAlivcPusher != null){
            mAlivcPusher.release();
        }

        if(mAlivcPlayerMap != null){
            for (AlivcLivePlayerBase player : mAlivcPlayerMap.values()) {
                if(player != null){
                    player.release();
                }
            }

            mAlivcPlayerMap.clear();
        }

        if(mMessageCenter != null){
            mMessageCenter.destroyChannel(null);
        }
        mMessageCenter = null;

        if(mUnComsumedView != null){
            mUnComsumedView.clear();
        }
        if(mAlivcPlayerViewMap != null){
            mAlivcPlayerViewMap.clear();
        }

        // After this, the methods that test these collections for null, such as resume, pause and
        // reconnect, skip their player work.
        mUnComsumedView = null;
        mAlivcPlayerMap = null;
        mAlivcPlayerViewMap = null;
        if(mRoom != null){
            mRoom.release();
        }
    }

    @Override
    public void setScalingMode(AlivcLiveScalingMode scalingMode) {
        // A null mode is reported as 0.
        int scalingModeValue = 0;
        if( scalingMode != null){
            scalingModeValue = scalingMode.getScalingMode();
        }
        RoomStatReport.reportMode(mEventReportPublicParam,scalingModeValue);
        // While the player map exists, the mode goes to every current player and the cached mode
        // is cleared. It is cached only when the map is null and the mode is non-null. The pusher
        // preview gets the same mode either way, null included.
        if(mAlivcPlayerMap != null){
            mLiveScalingMode = null;

            for(AlivcLivePlayerBase player : mAlivcPlayerMap.values()){
                if(player != null){
                    player.setScalingMode(scalingMode);
                }
            }
        }else{ // 缓存，后续使用
            if(scalingMode != null){
                mLiveScalingMode = scalingMode;
            }
        }
        if(mAlivcPusher != null){
            mAlivcPusher.setPreviewMode(scalingMode);
        }
    }

    @Override
    public void changePushResolutionMode(AlivcResolutionMode resolutionMode) {
        AlivcLog.d(TAG, "changePushResolutionMode " + resolutionMode);
        mResolutionMode = resolutionMode;
        // The stored and reported mode falls back to 540P for null, but the pusher receives the
        // argument as given. Its exceptions are swallowed so the report still runs.
        if(mResolutionMode == null){
            mResolutionMode = AlivcResolutionMode.RESOLUTION_540P;
        }
        try{
            mAlivcPusher.changePushResolutionMode(resolutionMode);
        }catch (Exception e){
        }

        PlayerStatReport.reportResolution(mEventReportPublicParam, mResolutionMode.mResolutionDesp);
    }

    @Override
    public void setMute(boolean muting) {
        try {
            mAlivcPusher.setMute(muting);
        }catch (IllegalStateException e){
            throw e;
        }

        // The flag goes to the pusher first, then to each player. An IllegalStateException from
        // the pusher skips the players and the report.
        if(mAlivcPlayerMap != null && !mAlivcPlayerMap.isEmpty()){
            for (AlivcLivePlayerBase player : mAlivcPlayerMap.values()) {
                player.setMute(muting);
            }
        }
        PlayerStatReport.reportMute(mEventReportPublicParam, muting);
    }

    @Override
    public void setRemoteView(String micId, AlivcSurfaceView view) {
        AlivcLog.d(TAG, "setRemoteView micId " + micId + ", view " + view);
        // A null view is refused before any report is made.
        if(view == null){
            throw new IllegalArgumentException("illegal view");
        }
        JoinReport.reportValidUid(mEventReportPublicParam,micId,true);

        /** 绑定的micId为空，遍历 */
        if(micId == null && mAlivcRoomInfo != null && mAlivcRoomInfo.playInfoMaps.size() > 0){
            Iterator<String> iterator = mAlivcRoomInfo.playInfoMaps.keySet().iterator();
            while (iterator.hasNext()){
                String micIdTemp = iterator.next();
                if(mAlivcPlayerViewMap.containsKey(micIdTemp)){
                    continue;
                }else{
                    micId = micIdTemp;
                    break;
                }
            }
        }

        /** 如果micId可用，开始更新ui相关信息 */
        if(micId != null){
            // A player is created only for a mic in the current play list, with the room's
            // listeners attached but not started; enter, micChangeList or a stream-state message
            // starts it later.
            if( (mAlivcRoomInfo != null) && (mAlivcRoomInfo.playInfoMaps.keySet().contains(micId))){
                AlivcLivePlayerBase player = mAlivcPlayerMap.get(micId);
                if(player == null){
                    player = new AlivcPlayer();
                    player.init(mContext, mAlivcLiveRoomConfig.getAlivcPlayerConfig());
                    mAlivcPlayerMap.put(micId, player);

                    player.setPlayerNotifyListener(notifyPlayListener);
                    player.setNetworkListener(mPlayerNetworkListener);
                    player.setErrorListener(errorPlayListener);
                }

                // 更新这个micId的view
                if(mAlivcPlayerMap.containsKey(micId)){
                    try{
                        mAlivcPlayerMap.get(micId).setRemoteView(micId, view);
                    }catch (IllegalArgumentException e){
                        throw e;
                    }
                }
            }
        }

        /** 将view存入缓存 */
        if(micId != null){
            // The view is remembered even for a mic not in the play list, so a later micChangeList
            // or enter for that mic uses it; views with no mic wait in mUnComsumedView.
            mAlivcPlayerViewMap.put(micId, view);
        }else{
            mUnComsumedView.add(view);
        }

    }
    /**
     * 美颜开关
     */
    @Override
    public void setBeautyOn(boolean isOpen) {
        AlivcLog.d(TAG, "setBeautyOn " + isOpen);

        try{
            // The beauty report below runs only when the pusher call returns normally, and the
            // same holds for setBeautyBeautyParams.
            mAlivcPusher.setBeautyOn(isOpen);
        }catch (IllegalStateException e){
            throw e;
        }

       BeautyReport.reportBeautyOn(mEventReportPublicParam, isOpen);
    }

    @Override
    public void setBeautyBeautyParams(AlivcBeautyParams beautyParams) {
        AlivcLog.d(TAG, "setBeautyBeautyParams " + beautyParams);
        try{
            mAlivcPusher.setBeautyBeautyParams(beautyParams);
        }catch (IllegalStateException|IllegalArgumentException e){
            throw e;
        }

        BeautyReport.reportBeautyParams(mEventReportPublicParam, beautyParams);
    }

    @Override
    public void switchCamera() {
        AlivcLog.d(TAG, "switchCamera");
        mAlivcPusher.switchCamera();

        CameraReport.reportCameraSwitch(mEventReportPublicParam);
    }

    @Override
    public AlivcLivePushCameraTypeEnum getCurrentCameraType(){
        AlivcLog.d(TAG, "getCurrentCameraType");

        AlivcLivePushCameraTypeEnum cameraTypeEnum = mAlivcPusher.getCurrentCameraType();
        // A null camera type is reported as 0 and returned as null.
        CameraReport.reportPosition(mEventReportPublicParam, (cameraTypeEnum != null) ? cameraTypeEnum.ordinal() : 0);
        return cameraTypeEnum;
    }

    @Override
    public void setFlash(boolean isEnable) {
        AlivcLog.d(TAG, "setFlash");
        mAlivcPusher.setFlash(isEnable);

        CameraReport.reportFlash(mEventReportPublicParam, isEnable);
    }

    @Override
    public void focusCameraAtAdjustedPoint(float x, float y, boolean isAutoFocus) {
        AlivcLog.d(TAG, "focusCameraAtAdjustedPoint");
        mAlivcPusher.focusCameraAtAdjustedPoint(x,y,isAutoFocus);

        CameraReport.reportFocusPoint(mEventReportPublicParam, isAutoFocus,x,y);
    }

    @Override
    public void setAutoFocus(boolean isAutoFocus) {
        AlivcLog.d(TAG, "setAutoFocus");
        mAlivcPusher.setAutoFocus(isAutoFocus);

        CameraReport.reportAutoFocus(mEventReportPublicParam, isAutoFocus);
    }

    @Override
    public int getMaxZoom() {
        AlivcLog.d(TAG, "getMaxZoom");
        int maxzoom = mAlivcPusher.getMaxZoom();
        CameraReport.reportMaxZoom(mEventReportPublicParam, maxzoom);
        return maxzoom;
    }

    @Override
    public void setZoom(int zoom) {
        AlivcLog.d(TAG, "setZoom");
        mAlivcPusher.setZoom(zoom);

        CameraReport.reportZoom(mEventReportPublicParam, zoom);
    }

    @Override
    public int getCurrentZoom() {
        AlivcLog.d(TAG, "getCurrentZoom");
        int currentZoom = mAlivcPusher.getCurrentZoom();
        CameraReport.reportCurrentZoom(mEventReportPublicParam, currentZoom);
        return currentZoom;
    }

    @Override
    public void reconnect(final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        // Requires room info, which only a successful enter provides.
        if(mAlivcRoomInfo == null){
            throw new IllegalStateException("You should entering room first!");
        }

        AlivcLog.d(TAG, "reconnect");

        if(mAlivcRoomInfo != null){
            /** 如果是禁播房间，返回回调函数 */
            if(mAlivcRoomInfo.roomControlStatus == AlivcRoomControlStatus.RoomControlStatusForbid.getControlStatus()){
                AlivcCommonError error = new AlivcCommonError(AlivcCommonError.ALIVC_ERROR_ROOM_FORBID_PUSH_STREAM, "forbid live");
                error.setErrorModule(AlivcModule.ModuleRoom.getModuleCode());
                ErrorReport.reportError(mEventReportPublicParam, error, AlivcModule.ModuleRoom, null);
                if(callback != null){
                    callback.onFailure(error);
                }
                return ;
            }
        }

        PreviewReport.reportPreviewPause(mEventReportPublicParam);

        // For a host, the push URL is refreshed when restartPushOnUrlExpired starts a refetch;
        // otherwise the pusher reconnects directly. Both paths report to the callback. Without a
        // pusher, only onReconnectFail is sent.
        if(AlivcLiveRole.ROLE_HOST.equals(mAlivcLiveRole)){
            /** 主播 */
            if(mAlivcPusher != null){
                if( !restartPushOnUrlExpired(callback)){
                    protectReconnectPush(callback);
                }
            }else{
                if(mILiveNetworkNotifyListener != null){
                    mILiveNetworkNotifyListener.onReconnectFail();
                }
            }

        }else{
            /** 观众 */
            if(mAlivcPlayerMap != null){
                if(!mAlivcPlayerMap.isEmpty()) {
                    for (AlivcLivePlayerBase player : mAlivcPlayerMap.values()) {
                        // Players without an expire time are skipped. The same callback is handed
                        // to each player that reconnects directly, and it is not passed on for
                        // players whose URL is refreshed.
                        if( (player == null) || (player.getPlayUrlExpireTime() == null) ){
                            continue;
                        }

                        if (!restartPlayOnUrlExpired(player)) {
                            player.reconnect(callback);
                        }
                    }
                }
            }
        }
    }

    /**
     * Login your account
     *
     * @param sts info
     */
    @Override
    public void login(AlivcSts sts) {
        AlivcLog.d(TAG, "Login sts " + sts);
        if(sts == null || sts.getStsAccessKey() == null || "".equals(sts.getStsAccessKey()) ||
                sts.getStsSecretKey() == null || "".equals(sts.getStsSecretKey()) ||
                sts.getStsSecurityToken() == null || "".equals(sts.getStsSecurityToken())){
            throw new IllegalArgumentException("illegal sts");
        }

        // The credentials are stored before the room login. An IllegalArgumentException from the
        // room is swallowed, so the stored value and the report remain even then.
        mSts = sts;

        try {
            mRoom.login(sts);
        }catch (IllegalArgumentException e){
        }

        ReconnectReport.reportReconnectSet(mEventReportPublicParam, (mSts != null) ? mSts.getStsExpireTime() : "");
    }

    /**
     * Logout your account
     */
    @Override
    public void logout() {
        AlivcLog.d(TAG, "Logout");
        try {
            // An IllegalStateException from the room is swallowed and the report still runs.
            mRoom.logout();
        }catch (IllegalStateException e){
        }
        ReconnectReport.reportReconnect(mEventReportPublicParam);
    }

    @Override
    public void getPlayUrlInfo(final IAlivcCallback<AlivcPlayInfo, AlivcCommonError> alivcCallback) {
        // Without a callback, nothing is requested.
        if (alivcCallback == null) {
            return;
        }

        try {
            // Uses mRoomId from enter() and returns the entry whose appUid equals the room's
            // anchorAppUid. No data, an empty list or no anchor entry becomes error -1 with the
            // room module.
            mRoom.getPlayInfo(mRoomId, new IAlivcCallback<AlivcPlayInfoList, AlivcCommonError>() {
                @Override
                public void onSuccess(AlivcPlayInfoList data) {

                    if(data != null && data.playInfos != null && !data.playInfos.isEmpty()) {
                        // The success report is sent only for a non-empty list, even when no
                        // anchor entry is found afterwards.
                        RoomStatReport.reportSuccess(mEventReportPublicParam, true,data.getRequestId());
                        for (AlivcPlayInfo value: data.playInfos ) {
                            if( (value != null) && (value.appUid != null) && (value.appUid.equals(mAlivcRoomInfo.anchorAppUid))){
                                alivcCallback.onSuccess(value);
                                return;
                            }
                        }
                    }

                    // 没有找到主播的拉流信息
                    AlivcCommonError commonError = new AlivcCommonError(-1, "Requested playInfoResult empty!");
                    commonError.setErrorModule(AlivcModule.ModuleRoom.getModuleCode());
                    handleErrorCallback(commonError);
                }

                @Override
                public void onFailure(AlivcCommonError error) {
                    RoomStatReport.reportSuccess(mEventReportPublicParam, false,error.getRequestId());
                    ErrorReport.reportError(mEventReportPublicParam, error, AlivcModule.ModuleRoom, "2055");
                    handleErrorCallback(error);
                }

                private void handleErrorCallback(AlivcCommonError commonError) {
                    alivcCallback.onFailure(commonError);
                }
            });
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }
}
