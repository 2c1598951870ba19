/*
 * Shows the news page in a web view set up like the member tab: JavaScript on, a bridge object,
 * home_login addresses blocked, and the member cookie parsed into the shared user after each page
 * load. The page loads in initView and again on every resume. Pull-to-refresh reloads it and
 * clears the spinner after 1500 ms. The bridge's single call, push, opens an address in the
 * browser screen.
 */
package com.privera.xiugao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.aliyun.svideo.base.bean.User;
import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.lib.BaseFragment;
import com.privera.xiugao.utils.ActivityUtils;
import com.privera.xiugao.widget.CustomWebView;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONObject;

public class TabNewsFragment extends BaseFragment {
    @Bind(R.id.webview)
    CustomWebView mWebView;
    @Bind(R.id.swipe_refresh_view)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View view) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // JsApi has only push, so that is the one native call this page can make.
        mWebView.addJavascriptObject(new JsApi(), null);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                // Returning true stops addresses ending in home_login from loading; every other
                // address gets the default handling.
                if (url.endsWith("home_login")) {

                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "onReceivedError: -------------");

            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CookieManager cookieManager = CookieManager.getInstance();
                // Cookies are read for the news address. The member piece is decoded and parsed as
                // on the member tab, and the last match wins.
                String CookieStr = cookieManager.getCookie("https://app.portal.example/news_index");
                Log.i("Cookies", "Cookies = " + CookieStr);
                if (CookieStr!=null) {
                    String[] split = CookieStr.split(";");
                    for (String s : split) {
                        if (s.contains("member=")){
                            String value = URLDecoder.decode(s.split("=", 2)[1]);
                            Gson gson = new Gson();
                            UserManger.getInstance().user = gson.fromJson(value, User.class);
                        }
                    }
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
        });

        mWebView.loadUrl("https://app.portal.example/news_index");

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.loadUrl("https://app.portal.example/news_index");
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });


        mSwipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Pull-to-refresh starts only when the child's vertical scroll offset is 0, so a
                // pull on a scrolled page scrolls it instead.
                return child.getScrollY() > 0;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading again on each resume shows the news page afresh after returning from another
        // screen, replacing any page the user had moved to.
        mWebView.loadUrl("https://app.portal.example/news_index");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 201 reloads. Every other result, including OK with
        // another code, switches the main activity to tab 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            mWebView.loadUrl("https://app.portal.example/news_index");
        }else {
            ((MainActivity)getActivity()).changeTab(0);
        }
    }

    @Override
    protected int getLayoutResId() {
        // Uses the member tab's layout, which is why both binders look up the same webview and
        // swipe_refresh_view ids.
        return R.layout.fragment_tab_me;
    }

    public class JsApi {
        @JavascriptInterface
        public void push(Object m) {
            Log.d(TAG, "push: " + m.toString());
            JSONObject match = (JSONObject) m;
            // Opens the 'url' and 'title' fields in the browser screen; unlike the member tab's
            // push, it sets no request code.
            ActivityUtils.from(getActivity())
                    .to(BrowserActivity.class)
                    .extra("url", match.optString("url"))
                    .extra("title", match.optString("title"))
                    .defaultAnimate()
                    .go();
        }

    }

}
