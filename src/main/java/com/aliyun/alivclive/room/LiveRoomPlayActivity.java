/*
 * Audience side of a live room: onCreate reads the room, host and viewer from the intent, sets the
 * layout, builds the shared room through initRoom in the audience role, binds the host's stream to
 * the surface view and enters the room. Only a successful enter marks mInRoom, enables sending and
 * loads the chat history, which goes above live chat lines. Chat and likes go through the room,
 * while gifts go through the app's own backend. Room callbacks here touch views only through
 * runOnUiThread.
 */
package com.aliyun.alivclive.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alivc.interactive.model.AlivcChatHistoryMsg;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.room.constants.AlivcLiveRole;
import com.alivc.live.room.listener.IAlivcPlayerNotifyListener;
import com.alivc.live.room.model.AlivcRoomInfo;
import com.alivc.live.room.view.AlivcSurfaceView;
import com.aliyun.alivclive.R;
import com.aliyun.alivclive.room.present.PresentDialog;
import com.aliyun.alivclive.utils.http.HttpResponse;
import com.aliyun.common.utils.ToastUtil;
import com.aliyun.svideo.base.bean.User;
import com.aliyun.svideo.base.utils.SignUtils;
import com.aliyun.svideo.base.utils.UserManger;
import com.bumptech.glide.Glide;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.utils.RxUtils;

import java.util.List;

import rx.functions.Action1;

/**
 * Watches a live room as an audience member: the host's stream, chat, likes and gifts. The room,
 * the host (streamerId gets the gifts, anchorId is the host's uid in the room) and the viewer
 * (member_id) come from the list that started it.
 */
public class LiveRoomPlayActivity extends LiveRoomBaseActivity implements View.OnClickListener {

    /**
     * The viewer's uid, used both as the room user in initRoom and enter and as the payer in the
     * gift request and picker.
     */
    private String mMemberId;
    /**
     * Gets the gifts; kept apart from the anchorId extra, which only picks whose stream the
     * surface view draws.
     */
    private String mStreamerId;
    /**
     * The viewer's nickname, sent as the user data of each chat message.
     */
    private String mNickName;
    private ImageView mCoverIv;
    private TextView mStateTv;
    private EditText mChatEt;
    /**
     * The room takes chat only once it has been entered, so sending is enabled then.
     */
    private View mSendTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_room_play);
        Intent intent = getIntent();
        mMemberId = intent.getStringExtra("member_id");
        mStreamerId = intent.getStringExtra("streamerId");
        User user = UserManger.getInstance().user;
        // With no logged-in user this is null, and enter and each chat message then carry null
        // user data; chatLine shows the uid for a null name.
        mNickName = user != null ? user.nickname : null;

        ((TextView) findViewById(R.id.nickname)).setText(intent.getStringExtra("nickname"));
        Glide.with(this).load(intent.getStringExtra("profile_photo")).into((ImageView) findViewById(R.id.avatar));
        mCoverIv = (ImageView) findViewById(R.id.cover);
        Glide.with(this).load(intent.getStringExtra("cover")).into(mCoverIv);
        mStateTv = (TextView) findViewById(R.id.state);
        mChatEt = (EditText) findViewById(R.id.chat_input);
        mSendTv = findViewById(R.id.send);
        mSendTv.setOnClickListener(this);
        findViewById(R.id.like).setOnClickListener(this);
        findViewById(R.id.gift).setOnClickListener(this);

        // initRoom must follow setContentView, as it finds the chat list, like count and action
        // bar, and it creates mLiveRoom, which every room call below needs.
        initRoom(mMemberId, intent.getStringExtra("nickname"), AlivcLiveRole.ROLE_AUDIENCE);
        mLiveRoom.setPlayerNotifyListener(mPlayerListener);
        // The surface is bound to the anchorId uid before enter, so the host's stream has a view
        // to draw into.
        mLiveRoom.setRemoteView(intent.getStringExtra("anchorId"), (AlivcSurfaceView) findViewById(R.id.surface_view));
        mLiveRoom.enter(intent.getStringExtra("roomId"), mMemberId, mNickName, AlivcLiveRole.ROLE_AUDIENCE,
                new IAlivcCallback<AlivcRoomInfo, AlivcCommonError>() {
                    @Override
                    public void onSuccess(AlivcRoomInfo roomInfo) {
                        // Set first, on the callback's own thread; the field is volatile, so
                        // onDestroy and the share button then see the room as entered and quit it
                        // or share from it.
                        mInRoom = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSendTv.setEnabled(true);
                            }
                        });
                        // History is asked for only once the room has been entered.
                        loadChatHistory();
                    }

                    @Override
                    public void onFailure(final AlivcCommonError error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Sending stays as the layout left it when entering fails, and the
                                // toast adds the room's error text.
                                ToastUtil.showToast(LiveRoomPlayActivity.this, "进入直播间失败：" + error.getErrorMessage());
                            }
                        });
                    }
                });
    }

    /**
     * Shows the room's earlier chat above what arrives from now on.
     */
    private void loadChatHistory() {
        mLiveRoom.getHistoryChatMessage(new IAlivcCallback<List<AlivcChatHistoryMsg>, AlivcCommonError>() {
            @Override
            public void onSuccess(final List<AlivcChatHistoryMsg> messages) {
                // The room answers null when it has no history object.
                if (messages == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < messages.size(); i++) {
                            AlivcChatHistoryMsg message = messages.get(i);
                            // Inserting at i keeps the history in its own order above any live
                            // lines: with one live line x shown and history [a, b], a goes in at 0
                            // and b at 1, giving a, b, x.
                            mChatAdapter.insert(chatLine(message.userId, message.data, message.content), i);
                        }
                    }
                });
            }

            // A failed history load is ignored; live chat still shows.
            @Override
            public void onFailure(AlivcCommonError error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send) {
            sendChat();
        } else if (id == R.id.like) {
            // The room gathers likes and sends them once a second.
            mLiveRoom.sendLike(1, null);
        } else if (id == R.id.gift) {
            showPresents();
        }
    }

    /**
     * Sends the typed line to the room; it shows in the list when the room echoes it back.
     */
    private void sendChat() {
        // The text goes as typed, even when empty, with the nickname as the message's user data,
        // which chatLine shows in place of the uid.
        mLiveRoom.sendChatMessage(mChatEt.getText().toString(), mNickName,
                new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
                    @Override
                    public void onSuccess(AlivcCommonSuccess success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The input is cleared only on success, so a failed line stays for
                                // another try.
                                mChatEt.setText("");
                            }
                        });
                    }

                    @Override
                    public void onFailure(AlivcCommonError error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(LiveRoomPlayActivity.this, "发送失败");
                            }
                        });
                    }
                });
    }

    /**
     * Fetches the viewer's balance and the gifts, then opens the gift picker, which charges the
     * chosen gift to the viewer and credits the host.
     */
    private void showPresents() {
        // The two values from SignUtils.getSign go to getGift as its first two arguments, in that
        // order, followed by the viewer's id.
        String[] sign = SignUtils.getSign();
        Api.getInstance().getService().getGift(sign[0], sign[1], mMemberId)
                .compose(RxUtils.<HttpResponse.RoomInfoResp>applySchedulers())
                .subscribe(new Action1<HttpResponse.RoomInfoResp>() {
                    @Override
                    public void call(HttpResponse.RoomInfoResp roomInfoResp) {
                        // Code 0 is success; any other reply shows the server's msg and opens no
                        // picker.
                        if (roomInfoResp.code == 0) {
                            PresentDialog presentDialog = new PresentDialog(LiveRoomPlayActivity.this);
                            // The viewer is the payer and streamerId the receiver;
                            // roomInfoResp.data feeds the picker with what the gift request
                            // returned.
                            presentDialog.setUsrId(mMemberId);
                            presentDialog.setHostsId(mStreamerId);
                            presentDialog.setRoominfo(roomInfoResp.data);
                            presentDialog.setSendPresentListener(new PresentDialog.SendPresentListener() {
                                @Override
                                public void onSend(HttpResponse.Gift gift) {
                                    // The picker's send notice only toasts here.
                                    ToastUtil.showToast(LiveRoomPlayActivity.this, "赠送成功");
                                }
                            });
                            presentDialog.show();
                        } else {
                            ToastUtil.showToast(LiveRoomPlayActivity.this, roomInfoResp.msg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed gift request is only printed; the viewer sees no toast.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * The host's stream state: the cover shows until the first frame and again when the stream
     * stops.
     */
    private IAlivcPlayerNotifyListener mPlayerListener = new IAlivcPlayerNotifyListener() {
        @Override
        public void onPlayerStarted(Object obj, String uid) {
            // The first frame hides the cover and clears the state text.
            showState("", View.GONE);
        }

        @Override
        public void onPlayerStopped(Object obj, String uid) {
            showState("主播已停止直播", View.VISIBLE);
        }

        @Override
        public void onPlayerBufferingStarted(Object obj, String uid) {
            // Buffering shows its text but leaves the cover hidden; the end of buffering clears
            // the text.
            showState("缓冲中…", View.GONE);
        }

        @Override
        public void onPlayerBufferingEnded(Object obj, String uid) {
            showState("", View.GONE);
        }
    };

    /**
     * Posts the text and cover change as one runnable on the UI thread, so any player notice can
     * call it from any thread.
     */
    private void showState(final String state, final int coverVisibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStateTv.setText(state);
                mCoverIv.setVisibility(coverVisibility);
            }
        });
    }
}
