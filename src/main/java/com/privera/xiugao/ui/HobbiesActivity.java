/*
 * Shows the interests web page with JavaScript enabled and lets the page close the screen. JsApi
 * is registered on the bridge with no namespace; when the page calls exit, the argument is logged
 * and the activity finishes, as the back button does.
 */
package com.privera.xiugao.ui;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.privera.xiugao.R;
import com.privera.xiugao.lib.BaseActivity;

import wendu.dsbridge.DWebView;

public class HobbiesActivity extends BaseActivity {

    @Bind(R.id.title)
    TextView titleTv;

    @Bind(R.id.webview)
    DWebView mWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        titleTv.setText("选择兴趣");


        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        mWebView.addJavascriptObject(new JsApi(), null);
        mWebView.loadUrl("https://app.sample-portal.example/hobbies");

    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }

    class JsApi {
        @JavascriptInterface
        public void exit(Object object) {
            // object.toString() needs a non-null argument from the page.
            Log.e("tag", "push" + object.toString());
            finish();
        }
    }

}
