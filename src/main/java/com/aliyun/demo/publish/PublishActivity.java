package com.aliyun.demo.publish;

import android.support.v7.app.AppCompatActivity;

/**
 * Composes an edited video, lets the user set its title, category and visibility, and uploads it.
 */
public class PublishActivity extends AppCompatActivity {
}
