/*
 * Runs login and registration in a web page and turns the page's bridge calls into app state and
 * navigation. onCreate picks the start URL, limiting the intent's url extra to the scheme and host
 * of HOME_LOGIN_URL, then loads it with JsApi attached. Page calls to login or reg store a User in
 * the UserManger singleton; login returns RESULT_OK to the caller, and reg moves on to
 * CompleteUserinfoActivity. Navigation to a URL ending in index closes the screen.
 */
package com.privera.xiugao.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.OnClick;

import com.aliyun.svideo.base.bean.User;
import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.lib.BaseActivity;
import com.privera.xiugao.utils.ActivityUtils;

import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class LoginActivity extends BaseActivity {
    private static final String HOME_LOGIN_URL = "https://app.sample-portal.example/home_login";

    @Bind(R.id.webview)
    DWebView mWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        // setStatusBarColor exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        String url = getIntent().getStringExtra("url");
        // Example: an extra with a different host, or with http where HOME_LOGIN_URL uses https,
        // fails isPortalUrl and is replaced by the default.
        if (url == null || !isPortalUrl(url)) {
            url = HOME_LOGIN_URL;
        }
        Log.d(TAG, "onCreate url = " + url);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        mWebView.addJavascriptObject(new JsApi(), null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);

                // Any navigation ending in index, such as a path .../index, closes the screen and
                // cancels the load by returning true; .../index?a=1 does not match.
                if (url.endsWith("index")) {
                    finish();
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        mWebView.loadUrl(url);


    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }

    /**
     * A URL without a scheme or host parses to null parts, and equalsIgnoreCase(null) returns
     * false, so it is rejected.
     */
    private static boolean isPortalUrl(String url) {
        Uri uri = Uri.parse(url);
        Uri home = Uri.parse(HOME_LOGIN_URL);
        return home.getScheme().equalsIgnoreCase(uri.getScheme())
                && home.getHost().equalsIgnoreCase(uri.getHost());
    }


    class JsApi {
        @JavascriptInterface
        public void push(Object object) {
            Log.d("TAG", "push: " + object.toString());
            // The bridge must pass a JSON object here; the cast fails for other argument types.
            JSONObject jsonObject = (JSONObject) object;
            String url = jsonObject.optString("url");
            ActivityUtils.from(LoginActivity.this)
                    .to(BrowserActivity.class)
                    .extra("url", url)
                    .defaultAnimate()
                    .go();
        }

        @JavascriptInterface
        public void reg(Object object) {
            Log.e("TAG", "reg: " + object.toString());
            JSONObject jsonObject = (JSONObject) object;
            User u = new User();
            u.id = jsonObject.optString("userid");
            u.phone = jsonObject.optString("phone");
            u.nickname = jsonObject.optString("nickname");
            u.balance = jsonObject.optString("balance");
            u.profile_photo = jsonObject.optString("avatar");
            UserManger.getInstance().user = u;

            ActivityUtils.from(LoginActivity.this)
                    .to(CompleteUserinfoActivity.class).go();
            finish();
        }

        //登陆
        @JavascriptInterface
        public void login(Object object) {
            Log.d("TAG", "login: " + object);
            JSONObject jsonObject = (JSONObject) object;
            User u = new User();
            u.id = jsonObject.optString("userid");
            u.phone = jsonObject.optString("phone");
            u.nickname = jsonObject.optString("nickname");
            u.balance = jsonObject.optString("balance");
            u.profile_photo = jsonObject.optString("avatar");
            UserManger.getInstance().user = u;
            // RESULT_OK tells the activity that started this one that login succeeded.
            setResult(RESULT_OK);
            finish();

        }
    }
}
