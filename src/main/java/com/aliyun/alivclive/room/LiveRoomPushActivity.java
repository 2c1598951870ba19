package com.aliyun.alivclive.room;

import android.support.v7.app.AppCompatActivity;

/**
 * Broadcasts from the phone's camera as the host of the room held by AlivcLiveUserManager.
 */
public class LiveRoomPushActivity extends AppCompatActivity {
}
