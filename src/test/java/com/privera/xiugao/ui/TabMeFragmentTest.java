/*
 * Drives the me tab's web page by invoking its JavaScript bridge calls directly through
 * CustomWebView.call with JSON arguments, then checks the intents, dialogs and state that each
 * call produces. push opens the draft list or a BrowserActivity for result, and only an OK result
 * reloads the tab. The video calls open PlayActivity2 with their own type and mid, link opens an
 * outside viewer, and logout clears the user, the web cache and the live user, then returns to the
 * first tab. share shows the ShareDialog, whose privacy item toggles the server's hidden flag and
 * whose friends item downloads the video file to external storage. openTab is shared with
 * TabNewsFragmentTest, and after each test both the user and the cookies are cleared.
 */
package com.privera.xiugao.ui;

import static com.privera.xiugao.ui.TabNewsFragmentTest.openTab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.RadioGroup;

import com.aliyun.alivclive.room.userlist.AlivcLiveUserInfo;
import com.aliyun.alivclive.setting.manager.AlivcLiveUserManager;
import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.bean.StsToken;
import com.privera.xiugao.bean.VideoInfo;
import com.privera.xiugao.server.ServerStandIn;
import com.privera.xiugao.server.ServerState;
import com.privera.xiugao.widget.CustomWebView;
import com.privera.xiugao.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import wendu.dsbridge.DWebView;

/** The me tab: each call its JS makes (its page and cookie work as the news tab's do). */
@RunWith(RobolectricTestRunner.class)
public class TabMeFragmentTest {
    /** A video of member 10001, as the me page hands it over. */
    static final String VIDEO = "{\"id\":\"3\",\"video_url\":\"b5d8e1f3a7c94d2e6f0a3b5c7d9e1f33\",\"member_id\":\"10001\","
            + "\"video_title\":\"第一次拍视频\",\"token\":{\"AccessKeyId\":\"STS.a\",\"AccessKeySecret\":\"s\","
            + "\"SecurityToken\":\"t\"}}";

    @Before
    public void enableClicks() throws Exception {
        TestUtil.enableClicks();
    }

    @After
    public void logout() {
        UserManger.getInstance().user = null;
        // The null callback means the test does not wait for removal to finish.
        CookieManager.getInstance().removeAllCookies(null);
    }

    static ShadowApplication app() {
        // Reads started intents from the application's shadow, for calls not checked against a
        // specific activity.
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pushOpensDraftsOrABrowserWhoseOkReloadsTheTab() throws Exception {
        // openTab checks the fourth tab's button and returns the tab's view, whose context is the
        // MainActivity.
        View tab = openTab(R.id.radio4, TabMeFragment.class);
        MainActivity main = (MainActivity) tab.getContext();
        CustomWebView web = (CustomWebView) tab.findViewById(R.id.webview);
        // This url value is a keyword that maps to DraftListActivity instead of a web page.
        web.call("push", "{\"url\":\"caogaoxiang\"}");
        assertEquals(DraftListActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());

        String memberData = "https://app.portal.example/member_data";
        web.call("push", "{\"url\":\"" + memberData + "\",\"title\":\"个人资料\"}");
        // Full URLs are opened for a result; 402 is the request code that MainActivity's result
        // handling has to match.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(402, asked.requestCode);
        assertEquals("个人资料", asked.intent.getStringExtra("title"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, asked.intent).setup().get();
        DWebView page = (DWebView) browser.findViewById(R.id.webview);
        // The browser's WebViewClient is handed the same member data URL before the back click,
        // and after this sequence the result must be RESULT_OK.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, memberData);
        browser.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());

        // A baseline count, so only the reload caused by this result is measured.
        int reloads = shadowOf(web).getReloadInvocations();
        // Delivers the browser's result code and data to MainActivity as if the browser had
        // returned.
        shadowOf(main).receiveResult(asked.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        // Idling runs whatever the result handler posted, including the reload.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        // The reload keeps the user on the me tab.
        assertEquals(R.id.radio4, ((RadioGroup) main.findViewById(R.id.tabs_radio_group)).getCheckedRadioButtonId());

        // Any other page gives no result: the tab stays and is not reloaded.
        web.call("push", "{\"url\":\"https://app.portal.example/member_fans\",\"title\":\"粉丝\"}");
        asked = shadowOf(main).getNextStartedActivityForResult();
        browser = Robolectric.buildActivity(BrowserActivity.class, asked.intent).setup().get();
        browser.findViewById(R.id.back).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at the baseline plus one, so the non-OK result caused no reload.
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        assertEquals(R.id.radio4, ((RadioGroup) main.findViewById(R.id.tabs_radio_group)).getCheckedRadioButtonId());
    }

    @Test
    public void videoCallsOpenThePlayerAndLinkOpensOutside() throws Exception {
        CustomWebView web = (CustomWebView) openTab(R.id.radio4, TabMeFragment.class).findViewById(R.id.webview);
        // Parallel arrays: entry i holds a bridge call together with its expected type and mid;
        // the first two calls expect type 1 and the third type 2, all with VIDEO's member_id.
        String[] calls = {"my_video_info", "fabu_video_info", "xihuan_video_info"};
        int[] types = {1, 1, 2};
        String[] mids = {"10001", "10001", "10001"};
        for (int i = 0; i < calls.length; i++) {
            web.call(calls[i], VIDEO);
            Intent play = app().getNextStartedActivity();
            assertEquals(PlayActivity2.class.getName(), play.getComponent().getClassName());
            // The call name is the assertion message, so a failure tells which call broke.
            assertEquals(calls[i], types[i], play.getIntExtra("type", 0));
            assertEquals(calls[i], mids[i], play.getStringExtra("mid"));
            // The video and the token reach the player as parcelable extras parsed from VIDEO's
            // JSON.
            assertEquals("b5d8e1f3a7c94d2e6f0a3b5c7d9e1f33", ((VideoInfo) play.getParcelableExtra("video")).video_url);
            assertEquals("STS.a", ((StsToken) play.getParcelableExtra("token")).AccessKeyId);
        }
        // My videos open the member's videos on the one tapped.
        web.call("my_video_info", VIDEO);
        // Builds the player from the intent this call started, to check which video its first page
        // shows.
        PlayActivity2 feed = Robolectric.buildActivity(PlayActivity2.class, app().getNextStartedActivity()).setup().get();
        assertEquals("b5d8e1f3a7c94d2e6f0a3b5c7d9e1f33", PlayActivity2Test.page(feed).videoinfo.video_url);

        web.call("link", "{\"url\":\"https://www.example.com/help\"}");
        Intent link = app().getNextStartedActivity();
        // link hands the URL to an ACTION_VIEW intent instead of opening it in the app.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://www.example.com/help"), link.getData());
    }

    @Test
    public void logoutClearsTheUserCacheAndLiveUserAndGoesHome() throws Exception {
        View tab = openTab(R.id.radio4, TabMeFragment.class);
        MainActivity main = (MainActivity) tab.getContext();
        // A live user is stored first, so its removal by logout can be observed.
        AlivcLiveUserInfo live = new AlivcLiveUserInfo();
        live.setUserId("10001");
        AlivcLiveUserManager.getInstance().setUserInfo(main, live);
        CustomWebView web = (CustomWebView) tab.findViewById(R.id.webview);

        web.call("logout", "{}");
        // Logout's effects are posted, so the looper is idled before any check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserManger.getInstance().user);
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals(R.id.radio1, ((RadioGroup) main.findViewById(R.id.tabs_radio_group)).getCheckedRadioButtonId());
        assertNull(AlivcLiveUserManager.getInstance().getUserInfo(main));
    }

    @Test
    public void shareSwitchesPrivacyAndDownloadsForWeChatAfterAnotherScreen() throws Exception {
        CustomWebView web = (CustomWebView) openTab(R.id.radio4, TabMeFragment.class).findViewById(R.id.webview);
        MainActivity main = (MainActivity) web.getContext();
        ServerState state = ServerStandIn.shared().state();
        String videoId = "b5d8e1f3a7c94d2e6f0a3b5c7d9e1f33";
        // The current flag is read first, so the test works whichever state earlier tests left;
        // is_show in the JSON is 0 when hidden and 1 otherwise, matching the server.
        final boolean hidden = state.isHidden(videoId);
        String video = "{\"id\":\"3\",\"video_url\":\"" + videoId + "\",\"member_id\":\"10001\",\"is_show\":"
                + (hidden ? 0 : 1) + ",\"token\":" + BrowserActivityTest.stsToken() + "}";
        web.call("share", video);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        assertTrue(dialog.isShowing());
        // The delete item is visible for this video.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.delete).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.privalege).performClick();
        // The privacy click must flip the server's flag for this video id.
        TestUtil.waitFor("the privacy switch", () -> state.isHidden(videoId) != hidden);

        // A browser page opened and left in between must not take the download's events.
        web.call("push", "{\"url\":\"https://app.portal.example/member_fans\",\"title\":\"粉丝\"}");
        // A browser page for result is opened and backed out of before the download, to check that
        // its leftover result does not interfere.
        BrowserActivity fans = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        fans.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // BrowserActivityTest.installWeChat is called before the share that uses the friends item.
        BrowserActivityTest.installWeChat();
        web.call("share", video);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_friends).performClick();
        BrowserActivityTest.waitForWeChat();
        // The saved file under test_save3, named after the video id, must match the server's video
        // file byte for byte.
        assertArrayEquals(Files.readAllBytes(ServerStandIn.shared().videoFile(videoId).toPath()), Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "test_save3/" + videoId + ".mp4").toPath()));

        // Another video is downloaded too, not taken for the one already saved.
        app().getNextStartedActivity();
        String other = "3f1a6c0e9b2d4e7fa1c5b8d2e4f60a11";
        // A different video id and owner; its file must also be downloaded and saved under its own
        // name.
        web.call("share", "{\"id\":\"1\",\"video_url\":\"" + other + "\",\"member_id\":\"10002\",\"is_show\":1,"
                + "\"token\":" + BrowserActivityTest.stsToken() + "}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_friends).performClick();
        BrowserActivityTest.waitForWeChat();
        assertArrayEquals(Files.readAllBytes(ServerStandIn.shared().videoFile(other).toPath()), Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "test_save3/" + other + ".mp4").toPath()));
    }
}
