package com.aliyun.alivclive.room;

import android.support.v7.app.AppCompatActivity;

/**
 * Watches a live room as an audience member: the host's stream, chat, likes and gifts.
 */
public class LiveRoomPlayActivity extends AppCompatActivity {
}
