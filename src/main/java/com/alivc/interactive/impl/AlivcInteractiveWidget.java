/*
 * Connects one user to a live room's chat. A delegate registered with a message center receives
 * like, chat, custom and chat-permission events, parses their JSON, hands the results to a notify
 * listener and counts each kind. After the first message arrives, a main-thread loop reports those
 * counts every five seconds. Outgoing calls go through a RoomManager, which is built once an app
 * id (from init) and credentials (from login or refreshSts) are both present; the query and send
 * methods throw IllegalStateException until then. Likes are batched and sent once a second from a
 * single report thread. release stops both loops and unregisters the delegate, and init starts
 * them again.
 */
package com.alivc.interactive.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alivc.auth.AlivcSts;
import com.alivc.auth.AlivcToken;
import com.alivc.interactive.AbstractInteractiveWidget;
import com.alivc.interactive.listener.IAlivcInteractiveListener;
import com.alivc.interactive.listener.IAlivcInteractiveNotifyListener;
import com.alivc.interactive.model.AlivcChatHistoryMsg;
import com.alivc.interactive.model.AlivcRoomTotalCount;
import com.alivc.interactive.model.ChatHistory;
import com.alivc.interactive.report.ChatEventReport;
import com.alivc.interactive.report.LikeEventReport;
import com.alivc.interactive.room.RoomManager;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.AlivcEventReportPublicParam;
import com.alivc.live.base.AlivcLiveEnvironment;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.log.AlivcLog;
import com.alivc.message.AlivcBaseMessageDelegate;
import com.alivc.message.BaseMessage;
import com.alivc.message.MessageDelegateHolder;
import com.alivc.message.constant.AlivcMsgEventName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlivcInteractiveWidget extends AbstractInteractiveWidget {

    private static final int CHAT_MESSAGE_CONTENT_MAX_SIZE = 60;

    /**
     * Log tag used for every AlivcLog call in this class.
     */
    private static String TAG = AlivcInteractiveWidget.class.getSimpleName();

    private String mAppId = null;
    private String mRoomId;

    /**
     * Sum of the amounts passed to sendLike since the last batch was handed to the room manager;
     * the report task resets it to 0.
     */
    private int mUnReportLikeCount = 0;
    /**
     * Callbacks of the likes counted in mUnReportLikeCount; both are guarded by this list, as taps
     * come from the caller's thread while the report thread sends and clears them.
     */
    private final List<IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>> mLikeCallbacks = new ArrayList<>();

    /**
     * Null while no like reporting is running. startReport returns early when this is set, so a
     * repeated init does not add a second schedule, and stopReport nulls it so the next init
     * builds a fresh executor.
     */
    private ScheduledExecutorService mReportExcutor = null;

    /**
     * Kept so release can remove the delegate from the same center it was added to.
     */
    private MessageDelegateHolder mMessageCenter = null;

    private IAlivcInteractiveNotifyListener mInteractiveNotifyListener = null;

    private IAlivcInteractiveListener mInteractiveErrorListener = null;

    private String mUserId = null;
    private String mRole = null;
    private String mUserDesp = null;
    private AlivcSts mSts = null;
    private Context mContext = null;
    /**
     * Set by the first dispatched message so the count loop starts only once per init; init clears
     * it again.
     */
    private boolean mScheduleTaskStarted;
    /**
     * Checked at the start of each scheduleCountTask call; release sets it to end the count loop
     * and init clears it.
     */
    private boolean mAbortScheduleTask;
    /**
     * Only ever incremented, never reset, so each five-second report carries running totals since
     * the widget was created. One like message adds one, whatever total it carries.
     */
    private int mLikeCount;
    private int mChatCount;
    private int mCustomCount;
    private AlivcEventReportPublicParam mEventReportPublicParam;
    private RoomManager liveVideoBroadCastingInteractiveManager;

    /**
     * Bound to the main looper, so the count reports and their rescheduling run on the main
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts a self-repeating five-second loop: each run reports the three counters and then calls
     * this method again to post the next run. Once mAbortScheduleTask is true, the next call
     * returns without posting, so after release at most one already-posted report still fires.
     */
    private void scheduleCountTask() {
        if (mAbortScheduleTask) {
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatEventReport.reportCounts(mEventReportPublicParam, mLikeCount, mChatCount, mCustomCount);
                scheduleCountTask();
            }
        }, 5 * 1000);
    }

    /**
     * Static, so the environment applies to the RoomManager class as a whole rather than to this
     * widget.
     */
    public static void setEnvironment(AlivcLiveEnvironment env) {
        RoomManager.setEnvironment(env);
    }
    /**
     * Like reporting starts at init, even before login. It costs nothing while no likes are
     * pending, and sendLike cannot add any until the room manager exists.
     */
    private void startReport() {
        if (mReportExcutor != null) {
            return;
        }

        // 创建线程池
        if (mReportExcutor == null || mReportExcutor.isShutdown()) {
            // A single thread means batches are sent one at a time and in order.
            mReportExcutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                private AtomicInteger threadIndex = new AtomicInteger(0);
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable);
                    // Threads are numbered from 0 by the factory's own counter.
                    thread.setName("Interactive-Like-Thread " + threadIndex.getAndIncrement());
                    return thread;
                }
            });
        }

        // 每秒上报一次累计的点赞
        mReportExcutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

                // Runs on the single report thread once per second, starting right away. Nothing
                // is sent while no likes are pending. The pending count and callbacks are copied
                // first so the request carries one fixed amount before they are cleared.
                synchronized (mLikeCallbacks) {
                    if (mUnReportLikeCount > 0) {
                        final int currentUnReportCount = mUnReportLikeCount;
                        final List<IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>> likeCallbacks = new ArrayList<>(mLikeCallbacks);
                        liveVideoBroadCastingInteractiveManager.sendLike(mRoomId, currentUnReportCount, new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                            @Override
                            public void onFailure(AlivcCommonError alivcCommonError) {
                                // One result report per batch, however many sendLike calls the
                                // batch merged.
                                LikeEventReport.LikeResult likeResult = new LikeEventReport.LikeResult();
                                likeResult.success = false;
                                LikeEventReport.reportLikeResult(mEventReportPublicParam, likeResult);
                                for (IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback : likeCallbacks) {
                                    callback.onFailure(alivcCommonError);
                                }
                            }

                            @Override
                            public void onSuccess(AlivcCommonSuccess commonSuccess) {
                                LikeEventReport.LikeResult likeResult = new LikeEventReport.LikeResult();
                                likeResult.requestId = commonSuccess.getRequestId();
                                likeResult.success = true;
                                LikeEventReport.reportLikeResult(mEventReportPublicParam, likeResult);
                                for (IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback : likeCallbacks) {
                                    callback.onSuccess(commonSuccess);
                                }
                            }
                        });
                        // The reset happens as soon as the request is handed off, not when it
                        // answers. A failed batch is therefore not re-queued, and its callers
                        // learn of the failure only through onFailure.
                        mUnReportLikeCount = 0;
                        mLikeCallbacks.clear();

                    }
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * shutdown lets a run that is already in progress finish but starts no further runs.
     */
    private void stopReport() {
        if (mReportExcutor != null) {
            mReportExcutor.shutdown();
            mReportExcutor = null;
        }
    }

    /**
     * Registers the shared delegate for five event names. The delegate reads the events list back
     * through getMessageTypes, so the names must be added before addMessageDelegate is called.
     */
    private void subscribeMsg(MessageDelegateHolder messageCenter) {
        mInteractiveMessageDelegate.getMessageTypes().add(AlivcMsgEventName.MSG_LIKE.getMsgEventName());
        mInteractiveMessageDelegate.getMessageTypes().add(AlivcMsgEventName.MSG_ALLOW_USER_SEND_MSG.getMsgEventName());
        mInteractiveMessageDelegate.getMessageTypes().add(AlivcMsgEventName.MSG_FORBID_USER_SEND_MSG.getMsgEventName());
        mInteractiveMessageDelegate.getMessageTypes().add(AlivcMsgEventName.MSG_COMMON_CHAT.getMsgEventName());
        mInteractiveMessageDelegate.getMessageTypes().add(AlivcMsgEventName.MSG_CUSTOM.getMsgEventName());

        messageCenter.addMessageDelegate(mInteractiveMessageDelegate);
    }

    /**
     * Receives every subscribed event, turns it into listener callbacks and bumps the matching
     * counter. It is a single instance, so release can remove exactly what init added.
     */
    private AlivcBaseMessageDelegate mInteractiveMessageDelegate = new AlivcBaseMessageDelegate() {

        /**
         * 订阅的消息事件类型，取自AlivcMsgEventName.getMsgEventName()
         */
        private List<String> events = new ArrayList<String>();

        @Override
        public void dispatchMessage(BaseMessage msg) {

            // A null message is ignored and does not start the count loop.
            if (msg == null) {
                return;
            }

            // The count loop begins with the first real message rather than at init.
            if (!mScheduleTaskStarted) {
                mScheduleTaskStarted = true;
                scheduleCountTask();
            }

            if (msg.event.equals(AlivcMsgEventName.MSG_LIKE.getMsgEventName())) {
                // Stays -1 when the content is empty or malformed, or when the args/data path is
                // missing; the listener is still notified with that -1.
                int totalLikeAmount = -1;

                if (!TextUtils.isEmpty(msg.content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.content);
                        JSONArray argsArray = jsonObject.optJSONArray("args");

                        // getJSONObject(0) throws JSONException when the first element is not an
                        // object, which the catch below absorbs. Example:
                        // {"args":[{"data":{"totalCount":42}}]} gives 42.
                        if (argsArray != null && argsArray.length() > 0 && argsArray.getJSONObject(0) != null) {
                            JSONObject firstArg = argsArray.getJSONObject(0);
                            JSONObject argsDataObj = firstArg.optJSONObject("data");
                            if (argsDataObj != null) {
                                // optInt yields 0 when data exists but totalCount is absent or not
                                // numeric.
                                totalLikeAmount = argsDataObj.optInt("totalCount");
                                
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                if (mInteractiveNotifyListener != null) {
                    mInteractiveNotifyListener.onNotifyLike(AlivcInteractiveWidget.this, totalLikeAmount);
                }
                mLikeCount++;
            } else if (msg.event.equals(AlivcMsgEventName.MSG_COMMON_CHAT.getMsgEventName())) {

                // All three stay null when the content is empty, is not JSON, or lacks a data
                // object.
                String sender = null;
                String message = null;
                String extra = null;

                if (!TextUtils.isEmpty(msg.content)) {
                    // 该消息为一个JSON串，为了方便使用直接解析好callback给用户
                    try {
                        JSONObject jsonObject = new JSONObject(msg.content);
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            // With data present, optString gives "" for a missing u or m, while
                            // extra stays null unless the d key exists. Example:
                            // {"data":{"u":"a","m":"hi"}} notifies ("a", "hi", null).
                            sender = dataObj.optString("u");
                            message = dataObj.optString("m");
                            if(dataObj.has("d")){
                                extra = dataObj.optString("d");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (mInteractiveNotifyListener != null) {
                    mInteractiveNotifyListener.onNotifyChatMsg(AlivcInteractiveWidget.this, sender, message, extra);
                }
                mChatCount++;

            } else if (msg.event.equals(AlivcMsgEventName.MSG_ALLOW_USER_SEND_MSG.getMsgEventName())) {
            } else if (msg.event.equals(AlivcMsgEventName.MSG_FORBID_USER_SEND_MSG.getMsgEventName())) {
            } else if (msg.event.equals(AlivcMsgEventName.MSG_CUSTOM.getMsgEventName())) {
                // Custom content is passed through unparsed. An empty message is not delivered but
                // is still counted below.
                if (!TextUtils.isEmpty(msg.content) && mInteractiveNotifyListener != null) {
                    mInteractiveNotifyListener.onNotifyCustomMsg(AlivcInteractiveWidget.this, msg.content);
                }
                mCustomCount++;
            }
        }

        @Override
        public List<String> getMessageTypes() {
            return events;
        }
    };

    /**
     * Only swaps the reference that release unregisters from; it subscribes nothing.
     */
    public void setMessageCenter(MessageDelegateHolder messageCenter) {
        mMessageCenter = messageCenter;
    }

    @Override
    public void setInteractiveNotifyListener(IAlivcInteractiveNotifyListener interactiveNotifyListener) {
        mInteractiveNotifyListener = interactiveNotifyListener;
    }

    @Override
    public void setErrorListener(IAlivcInteractiveListener errorListener) {
        mInteractiveErrorListener = errorListener;
    }

    @Override
    public void init(Context context, String appId, String roomId, String userId, String userDesc, MessageDelegateHolder messageCenter, String userRole) {
        AlivcLog.d(TAG, "Init context " + context + ", appId " + appId + ", userId " + userId + ", userDesp " + userDesc +", msts: " + mSts);

        if (appId == null || roomId == null || userId == null) {
            throw new IllegalArgumentException("illegal input parameters!");
        }

        mContext =context;
        mMessageCenter = messageCenter;
        mAppId = appId;
        mRoomId = roomId;
        mUserId = userId;
        mRole = userRole;
        mUserDesp = userDesc;

        // Resetting both flags lets a release followed by init restart the count loop on the next
        // message.
        mAbortScheduleTask = false;
        mScheduleTaskStarted = false;

        subscribeMsg(messageCenter);

        startReport();

        // Covers login having happened before init; otherwise login or refreshSts builds the
        // manager once an app id is known.
        if (mSts != null && liveVideoBroadCastingInteractiveManager == null) {
            liveVideoBroadCastingInteractiveManager = new RoomManager(mAppId, mSts);
            liveVideoBroadCastingInteractiveManager.setUserInfo(mUserId, mUserDesp);
        }


        // Each init gets a new random trace id, so the reports of one session share an id that
        // differs from those of other sessions.
        mEventReportPublicParam = new AlivcEventReportPublicParam(mContext, mAppId);
        mEventReportPublicParam.setRoomId(mRoomId);
        mEventReportPublicParam.setUserId(mUserId);
        mEventReportPublicParam.setRole(mRole);
        mEventReportPublicParam.setTraceId(UUID.randomUUID().toString());
    }

    @Override
    public void login(AlivcSts sts) {
        AlivcLog.d(TAG, "Login " + sts);

        mSts = sts;
        if (mSts != null) {

            // Logs the access key and expiry, but masks the secret and the token.
            AlivcLog.d(TAG, "Login sts ak: " + sts.getStsAccessKey()
                    + ", sk: ***"
                    + ", token: ***"
                    + ", expire:" + sts.getStsExpireTime()
                    + ", appId: " + mAppId);
        }

        if (liveVideoBroadCastingInteractiveManager == null && mAppId != null) {
            liveVideoBroadCastingInteractiveManager = new RoomManager(mAppId, sts);
            liveVideoBroadCastingInteractiveManager.setUserInfo(mUserId, mUserDesp);
        }

        // Runs even right after construction, so the manager always holds the latest credentials.
        if (liveVideoBroadCastingInteractiveManager != null ) {
            liveVideoBroadCastingInteractiveManager.refreshSts(sts);
        }
    }

    @Override
    public void logout() {

        AlivcLog.d(TAG, "Logout");
    }

    @Override
    public void refreshSts(AlivcSts sts) {
        AlivcLog.d(TAG, "refreshSts " + sts);
        mSts = sts;
        if (mSts != null) {
            AlivcLog.d(TAG, "refreshSts sts ak: " + sts.getStsAccessKey()
                    + ", sk: ***"
                    + ", token: ***"
                    + ", expire:" + sts.getStsExpireTime()
                    + ", appId: " + mAppId);
        }

        if (liveVideoBroadCastingInteractiveManager == null && mAppId != null) {
            liveVideoBroadCastingInteractiveManager = new RoomManager(mAppId, sts);
            liveVideoBroadCastingInteractiveManager.setUserInfo(mUserId, mUserDesp);
        }

        if (liveVideoBroadCastingInteractiveManager != null) {
            liveVideoBroadCastingInteractiveManager.refreshSts(sts);
        }
    }

    @Override
    public void refreshToken(final IAlivcCallback<AlivcToken, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "refreshSts token ");

        if (liveVideoBroadCastingInteractiveManager != null) {
            liveVideoBroadCastingInteractiveManager.refreshToken(mRoomId, new IAlivcCallback<AlivcToken, AlivcCommonError>() {
                @Override
                public void onFailure(AlivcCommonError alivcCommonError) {
                    // Every outcome is reported with the request id taken from the error or the
                    // token.
                    ChatEventReport.reportRoomChatResult(mEventReportPublicParam, false, alivcCommonError.getRequestId());

                    if (callback != null) {
                        callback.onFailure(alivcCommonError);
                    }
                }

                @Override
                public void onSuccess(AlivcToken alivcToken) {
                   ChatEventReport.reportRoomChatResult(mEventReportPublicParam, true, alivcToken.getRequestId());
                    if (callback != null) {
                        callback.onSuccess(alivcToken);
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        // Makes the count loop stop at its next scheduled run instead of posting another.
        mAbortScheduleTask = true;

        stopReport();

        // The message center may outlive the widget; init adds the delegate again.
        if (mMessageCenter != null) {
            mMessageCenter.removeMessageDelegate(mInteractiveMessageDelegate);
        }
    }

    /**
     * 获取点赞信息
     *
     * @param callback 回调
     */
    @Override
    public void getLikeCount(final IAlivcCallback<Long, AlivcCommonError> callback) {
        // Unlike refreshToken, this and the other query and send methods throw when no room
        // manager exists yet.
        if (liveVideoBroadCastingInteractiveManager == null) {
            throw new IllegalStateException("you should login first !");
        }

        liveVideoBroadCastingInteractiveManager.getLikeInfo(mRoomId, new IAlivcCallback<AlivcRoomTotalCount, AlivcCommonError>() {

            @Override
            public void onFailure(AlivcCommonError error) {

                String failedRequestId =  error.getRequestId();
                LikeEventReport.reportLikeCount(mEventReportPublicParam, false , 0, failedRequestId);

                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(AlivcRoomTotalCount likeCountInfo) {

                // A null response is passed on as success with a total of 0 and an empty request
                // id.
                long totalCount = 0;
                if(likeCountInfo != null) {
                    totalCount = likeCountInfo.totalCount;
                }

                String requestId = likeCountInfo != null ? likeCountInfo.getRequestId() : "";
                LikeEventReport.reportLikeCount(mEventReportPublicParam, true, totalCount, requestId);

                if (callback != null) {
                    callback.onSuccess(totalCount);
                }
            }
        });
    }

    /**
     * 获取历史聊天消息
     *
     * @param callback 回调
     */
    @Override
    public void getHistoryChatMessage(final IAlivcCallback<List<AlivcChatHistoryMsg>, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "getForbidChatUserList , msts :" + mSts + ", appId " + mAppId);

        if (liveVideoBroadCastingInteractiveManager == null) {
            throw new IllegalStateException("you should login first !");
        }


        liveVideoBroadCastingInteractiveManager.getHistoryChatMessage(mRoomId, new IAlivcCallback<ChatHistory, AlivcCommonError>() {

            @Override
            public void onFailure(AlivcCommonError error) {
                // Failures are reported with an empty request id, not the error's.
                ChatEventReport.reportSendResult(mEventReportPublicParam,false, "");

                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(ChatHistory chatHistory) {

                String requestId = "";
                if(chatHistory != null) {
                    requestId = chatHistory.getRequestId();
                }

                ChatEventReport.reportSendResult(mEventReportPublicParam, true , requestId);

                if (callback != null) {
                    // The callback gets null when the response itself is null.
                    callback.onSuccess(chatHistory != null ? chatHistory.messages : null);
                }
            }
        });
    }

    /**
     * 发送聊天消息
     *
     * @param message 消息内容,文本
     */
    @Override
    public void sendChatMessage(String message, String extra, final IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        AlivcLog.d(TAG, "sendChatMessage , content " + message + ", msts :" + mSts + ", appId " + mAppId);

        // The login check comes first, so with no manager a null message raises
        // IllegalStateException rather than IllegalArgumentException.
        if (liveVideoBroadCastingInteractiveManager == null) {
            throw new IllegalStateException("you should login first !");
        }

        if (message == null) {
            throw new IllegalArgumentException("illegal content !");
        }

        // extra is passed to the room manager as given, null included.
        liveVideoBroadCastingInteractiveManager.sendChatMessage(message, mRoomId,extra,  new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {

            @Override
            public void onFailure(AlivcCommonError error) {
                ChatEventReport.ChatSendInfo chatSendInfo = new ChatEventReport.ChatSendInfo();
                // sendStatus is 0 on failure and 1 on success; only success carries a request id.
                chatSendInfo.sendStatus = 0;

                ChatEventReport.reportChatSend(mEventReportPublicParam,  chatSendInfo);

                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(AlivcCommonSuccess success) {
                ChatEventReport.ChatSendInfo chatSendInfo = new ChatEventReport.ChatSendInfo();
                chatSendInfo.sendStatus = 1;
                chatSendInfo.requestId = success.getRequestId();

                ChatEventReport.reportChatSend(mEventReportPublicParam,  chatSendInfo);

                if (callback != null) {
                    callback.onSuccess(success);
                }
            }
        });
    }

    /**
     * 发送点赞，计数后由定时任务每秒统一上报
     */
    @Override
    public void sendLike(final int amount, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        // Counts likes here and returns at once. The send itself happens on the report thread, so
        // the callback fires later, on whatever thread the room manager answers from.
        AlivcLog.d(TAG, "sendLike msts :" + mSts + ", appId " + mAppId);

        if (liveVideoBroadCastingInteractiveManager == null) {
            throw new IllegalStateException("you should login first !");
        }

        // Each call adds its likes to the pending count. The one-second task sends the total and
        // clears it, so ten quick taps go out as one request for 10, whose outcome each tap's
        // callback hears.
        synchronized (mLikeCallbacks) {
            // amount is added as given. If the pending sum ends at 0 or below, the task sends
            // nothing and the queued callbacks wait for a later positive total.
            mUnReportLikeCount += amount;
            // A null callback is allowed; its likes are still counted and sent.
            if (callback != null) {
                mLikeCallbacks.add(callback);
            }
        }
    }
}
