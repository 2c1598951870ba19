/*
 * Exercises the login screen's DWebView bridge and its URL handling. One test opens login from the
 * main shell's me tab, calls login with a member's fields, and checks that the shared user is set,
 * the result is RESULT_OK and the shell then shows the me tab. Another covers push to a browser,
 * reg to profile completion, and how the client treats the register and index URLs. The last
 * checks that a url extra is loaded only on the portal host and that LOGIN_URL is loaded
 * otherwise.
 */
package com.privera.xiugao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;

import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.launcher.PhoneLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import wendu.dsbridge.DWebView;

/** The login page's bridge: login, reg and push, the index URL and the url extra. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The page loaded when no usable url extra is given.
     */
    static final String LOGIN_URL = "https://app.sample-portal.example/home_login";

    @After
    public void logout() {
        UserManger.getInstance().user = null;
    }

    @Test
    public void loginSetsTheUserAndMainShowsTheTabThatAsked() throws Exception {
        MainActivity main = (MainActivity) PhoneLauncher.launch();
        RadioGroup group = (RadioGroup) main.findViewById(R.id.tabs_radio_group);
        // Checking the me tab with no user makes the shell start login for a result; the test
        // keeps that intent so it can return the result later.
        group.check(R.id.radio4);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        DWebView web = (DWebView) login.findViewById(R.id.webview);
        assertEquals(LOGIN_URL, shadowOf(web).getLastLoadedUrl());

        // The JSON keys map onto User fields: userid to id, nickname to nickname and avatar to
        // profile_photo, as the assertions below check.
        web.call("login", "{\"userid\":\"10001\",\"phone\":\"13800000000\",\"nickname\":\"小秀\","
                + "\"balance\":\"500\",\"avatar\":\"https://app.example/avatar/10001.png\"}");
        assertEquals("10001", UserManger.getInstance().user.id);
        assertEquals("小秀", UserManger.getInstance().user.nickname);
        assertEquals("https://app.example/avatar/10001.png", UserManger.getInstance().user.profile_photo);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Hands login's own result code and intent back to the shell, which then keeps the me tab
        // selected.
        shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.radio4, group.getCheckedRadioButtonId());
    }

    @Test
    public void regOpensCompleteUserinfoPushOpensBrowserAndIndexFinishes() throws Exception {
        PhoneLauncher.launch();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DWebView web = (DWebView) login.findViewById(R.id.webview);

        // push with an absolute URL starts BrowserActivity with that URL as the url extra and
        // leaves login open.
        web.call("push", "{\"url\":\"https://app.sample-portal.example/agreement\"}");
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://app.sample-portal.example/agreement", browser.getStringExtra("url"));
        assertFalse(login.isFinishing());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client returns false for the register URL, so the WebView loads it itself and login
        // stays open.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app.sample-portal.example/register"));
        assertFalse(login.isFinishing());

        web.call("reg", "{\"userid\":\"10003\",\"nickname\":\"路人甲\"}");
        assertEquals("10003", UserManger.getInstance().user.id);
        assertEquals(CompleteUserinfoActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // A fresh login page is needed because reg finished the previous one.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DWebView againWeb = (DWebView) again.findViewById(R.id.webview);
        // The index URL is intercepted: shouldOverrideUrlLoading returns true and the activity
        // finishes.
        assertTrue(shadowOf(againWeb).getWebViewClient().shouldOverrideUrlLoading(againWeb, "https://app.sample-portal.example/index"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void urlExtraOnAnotherHostIsReplacedByTheLoginPage() {
        // The url extra has the login path but on another host, so the page ignores it and loads
        // LOGIN_URL.
        Intent foreign = new Intent().putExtra("url", "https://phish.example/home_login");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, foreign).setup().get();
        assertEquals(LOGIN_URL, shadowOf((DWebView) login.findViewById(R.id.webview)).getLastLoadedUrl());

        // A url on the portal host is loaded exactly as given.
        Intent portal = new Intent().putExtra("url", "https://app.sample-portal.example/forget_password");
        login = Robolectric.buildActivity(LoginActivity.class, portal).setup().get();
        assertEquals("https://app.sample-portal.example/forget_password",
                shadowOf((DWebView) login.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
