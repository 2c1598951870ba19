/*
 * Runs the host's side of a live broadcast. onCreate loads the current user from
 * AlivcLiveUserManager, wires the three control buttons, sets up mLiveRoom as host with the
 * surface view as its local view, and starts the preview. startLive enters the user's room only
 * after the preview has started, and a failure at either step is shown in the state text. onClick
 * toggles the camera, beauty and mute on mLiveRoom; mBeautyOn and mMute hold the last value sent.
 */
package com.aliyun.alivclive.room;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.room.constants.AlivcLiveRole;
import com.alivc.live.room.model.AlivcRoomInfo;
import com.alivc.live.room.view.AlivcSurfaceView;
import com.aliyun.alivclive.R;
import com.aliyun.alivclive.room.userlist.AlivcLiveUserInfo;
import com.aliyun.alivclive.setting.manager.AlivcLiveUserManager;

/**
 * Broadcasts from the phone's camera as the host of the room held by AlivcLiveUserManager: the
 * preview starts first, and the live starts (the host enters the room) once it runs.
 */
public class LiveRoomPushActivity extends LiveRoomBaseActivity implements View.OnClickListener {

    private AlivcLiveUserInfo mUserInfo;
    private TextView mStateTv;
    private TextView mBeautyTv;
    private TextView mMuteTv;
    /**
     * Beauty is on by default in the room config.
     */
    private boolean mBeautyOn = true;
    private boolean mMute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_room_push);
        // getUserInfo returns null when no user is held or saved, so a user must be set before
        // this screen opens; its id, nickname and room id drive the whole session.
        mUserInfo = AlivcLiveUserManager.getInstance().getUserInfo(this);
        mStateTv = (TextView) findViewById(R.id.state);
        mBeautyTv = (TextView) findViewById(R.id.beauty);
        mMuteTv = (TextView) findViewById(R.id.mute);
        findViewById(R.id.switch_camera).setOnClickListener(this);
        mBeautyTv.setOnClickListener(this);
        mMuteTv.setOnClickListener(this);

        // The same user id and nickname, with ROLE_HOST, are passed again to enter in startLive.
        initRoom(mUserInfo.getUserId(), mUserInfo.getNickName(), AlivcLiveRole.ROLE_HOST);
        mLiveRoom.setLocalView((AlivcSurfaceView) findViewById(R.id.surface_view));
        // startLive is called only from this success callback, so entering the room never begins
        // before the preview runs.
        mLiveRoom.startPreview(new IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>() {
            @Override
            public void onSuccess(AlivcCommonSuccess success) {
                startLive();
            }

            @Override
            public void onFailure(AlivcCommonError error) {
                showState("预览失败");
            }
        });
    }

    /**
     * Enters the room as host: the room pushes the preview and puts the host on the mic.
     */
    private void startLive() {
        mLiveRoom.enter(mUserInfo.getRoomId(), mUserInfo.getUserId(), mUserInfo.getNickName(), AlivcLiveRole.ROLE_HOST,
                new IAlivcCallback<AlivcRoomInfo, AlivcCommonError>() {
                    @Override
                    public void onSuccess(AlivcRoomInfo roomInfo) {
                        // Set only on success, so a failed entry leaves it unchanged.
                        mInRoom = true;
                        showState("直播中");
                    }

                    @Override
                    public void onFailure(AlivcCommonError error) {
                        showState("开播失败：" + error.getErrorMessage());
                    }
                });
    }

    private void showState(final String state) {
        // Posting through runOnUiThread lets showState be called from any thread, including the
        // room callbacks'.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStateTv.setText(state);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.switch_camera) {
            mLiveRoom.switchCamera();
        } else if (id == R.id.beauty) {
            // The flag flips first and the new value is sent; from the initial true, the first tap
            // sends false.
            mBeautyOn = !mBeautyOn;
            mLiveRoom.setBeautyOn(mBeautyOn);
            mBeautyTv.setText(mBeautyOn ? "关闭美颜" : "开启美颜");
        } else if (id == R.id.mute) {
            // mMute starts false, so the first tap mutes, and the label follows the new state.
            mMute = !mMute;
            mLiveRoom.setMute(mMute);
            mMuteTv.setText(mMute ? "取消静音" : "静音");
        }
    }
}
