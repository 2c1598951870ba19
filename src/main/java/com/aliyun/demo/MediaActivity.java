package com.aliyun.demo;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.aliyun.demo.bean.AlivcEditInputParam;

/**
 * Lets the user pick videos and pictures from the phone to import into the editor.
 */
public class MediaActivity extends AppCompatActivity {

    public static final String EXTRA_PARAM = "edit_input_param";

    public static void startImport(Context context, AlivcEditInputParam param) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra(EXTRA_PARAM, param);
        context.startActivity(intent);
    }
}
