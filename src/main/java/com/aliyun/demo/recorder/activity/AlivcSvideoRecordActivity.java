package com.aliyun.demo.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;

/**
 * Records a short video with the camera, using the settings it is started with.
 */
public class AlivcSvideoRecordActivity extends AppCompatActivity {

    public static final String EXTRA_PARAM = "snap_video_param";
    public static final String EXTRA_ENTRANCE = "entrance";

    /**
     * entrance names the flow the recording belongs to, e.g. "svideo".
     */
    public static void startRecord(Context context, AliyunSnapVideoParam param, String entrance) {
        Intent intent = new Intent(context, AlivcSvideoRecordActivity.class);
        intent.putExtra(EXTRA_PARAM, param);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        context.startActivity(intent);
    }
}
