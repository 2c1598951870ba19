/*
 * Drives the news tab under Robolectric. openTab logs a user in, launches the app and selects the
 * tab. The test then checks the first URL, that pull-to-refresh reloads that URL, and how the
 * tab's WebViewClient turns the member cookie into UserManger's user. It also checks which links
 * that client intercepts, and that a "push" bridge call starts BrowserActivity. The UserManger
 * singleton's user and CookieManager's cookies are shared state, so both are reset after each
 * test.
 */
package com.privera.xiugao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;

import com.aliyun.svideo.base.bean.User;
import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.launcher.PhoneLauncher;
import com.privera.xiugao.widget.CustomWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/** The news tab: its page, pull to refresh, the member cookie, home_login and push. */
@RunWith(RobolectricTestRunner.class)
public class TabNewsFragmentTest {
    /**
     * The URL the tab loads first and returns to on refresh; the member cookie is also set for it.
     */
    static final String NEWS_URL = "https://app.portal.example/news_index";

    @After
    public void logout() {
        // Without this reset the next test in the same process would start with this test's user
        // and cookies.
        UserManger.getInstance().user = null;
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Starts the app with a user and opens the tab behind the radio button. */
    static View openTab(int radioId, Class<?> tab) throws Exception {
        User user = new User();
        user.id = "10001";
        // The user is in place before PhoneLauncher.launch, so the activity starts already logged
        // in.
        UserManger.getInstance().user = user;
        MainActivity main = (MainActivity) PhoneLauncher.launch();
        ((RadioGroup) main.findViewById(R.id.tabs_radio_group)).check(radioId);
        // Idling runs the work the radio check posted, including fragment transactions, so the
        // tab's fragment and view exist before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first fragment that is an instance of tab and hands back its root view.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + tab.getSimpleName() + " shown");
    }

    /**
     * Pulls the page down as a finger would, then runs the refresh listener the tab registered:
     * Robolectric does not play the spinner animation whose end calls it.
     */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Every event shares down time t, and event time grows with y, so the moves read as one
        // drag.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // From the down at y=10, twenty moves 50 px apart reach y=1000, far past any pull distance
        // that starts a refresh.
        for (int y = 50; y <= 1000; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(layout.isRefreshing());
        // The tab's refresh listener sits only in SwipeRefreshLayout's private mListener field, so
        // it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Runs up to 1.5 s of work posted to the main looper, so the reload and the end of
        // refreshing happen before the check.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void pageRefreshCookieUserAndHomeLogin() throws Exception {
        // radio3 selects the news tab, whose root view is itself the SwipeRefreshLayout passed to
        // pullToRefresh below.
        View tab = openTab(R.id.radio3, TabNewsFragment.class);
        CustomWebView web = (CustomWebView) tab.findViewById(R.id.webview);
        assertEquals(NEWS_URL, shadowOf(web).getLastLoadedUrl());

        // Moving to a detail page first shows that refresh goes back to NEWS_URL rather than
        // reloading the current page.
        web.loadUrl("https://app.portal.example/news_detail?id=1");
        pullToRefresh((SwipeRefreshLayout) tab);
        assertEquals(NEWS_URL, shadowOf(web).getLastLoadedUrl());

        // The member cookie holds URL-encoded JSON; on page finish the client copies its id and
        // nickname into a new user.
        CookieManager.getInstance().setCookie(NEWS_URL, "member="
                + URLEncoder.encode("{\"id\":\"10002\",\"nickname\":\"主播安安\"}", "UTF-8"));
        // The client is called directly because Robolectric's WebView never loads pages, so
        // onPageFinished never fires by itself.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, NEWS_URL);
        assertEquals("10002", UserManger.getInstance().user.id);
        assertEquals("主播安安", UserManger.getInstance().user.nickname);
        // An emptied member cookie leaves no member.
        CookieManager.getInstance().setCookie(NEWS_URL, "member=");
        client.onPageFinished(web, NEWS_URL);
        assertNull(UserManger.getInstance().user);

        // home_login is taken over by the app (true), while other portal links stay in the web
        // view (false).
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app.portal.example/home_login"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app.portal.example/news_detail?id=2"));

        // The bridge's "push" call with a url and title opens BrowserActivity with both as string
        // extras.
        web.call("push", "{\"url\":\"https://app.portal.example/news_detail?id=2\",\"title\":\"资讯\"}");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://app.portal.example/news_detail?id=2", browser.getStringExtra("url"));
        assertEquals("资讯", browser.getStringExtra("title"));
    }
}
