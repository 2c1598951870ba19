/*
 * Tests BrowserActivity, a screen holding a DWebView whose pages call the app through named bridge
 * methods. Each test runs as member 10001 after the app launches. web(...).call invokes a bridge
 * method the way a page would, and the resulting intents, dialogs and toasts are read back from
 * Robolectric's shadows. The payment test replaces Api.RSA2 and the PayTask paid flag, and logout
 * puts both back. Helpers open screens, pick from list dialogs, fetch a token, and make the
 * com.tencent.mm launcher resolvable so sharing can finish.
 */
package com.privera.xiugao.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.aliyun.svideo.base.bean.User;
import com.aliyun.svideo.base.utils.UserManger;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.privera.xiugao.R;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.bean.StsToken;
import com.privera.xiugao.bean.VideoInfo;
import com.privera.xiugao.launcher.PhoneLauncher;
import com.privera.xiugao.server.ServerStandIn;
import com.privera.xiugao.server.ServerState;
import com.privera.xiugao.utils.Utils;
import com.privera.xiugao.widget.DownloadDialog;
import com.privera.xiugao.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPairGenerator;

import wendu.dsbridge.DWebView;

/** The in-app browser: its extras, the purse page, and each call its pages make. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * Opening this exact URL shows the right-hand recharge-log text, and the screen reloads it
     * after a paid order.
     */
    static final String PURSE = "https://app.vendor.example/purse";

    /**
     * Holds Api.RSA2 as it was before the test, so logout can restore the static key that the
     * payment test replaces.
     */
    private String mRsa2;

    @Before
    public void start() throws Exception {
        // Reopens a debounce that an earlier test's last click may have left shut, so the clicks
        // here register.
        TestUtil.enableClicks();
        PhoneLauncher.launch();
        User user = new User();
        user.id = "10001";
        UserManger.getInstance().user = user;
        mRsa2 = Api.RSA2;
    }

    @After
    public void logout() {
        UserManger.getInstance().user = null;
        Api.RSA2 = mRsa2;
        PayTask.setPaidForTest(false);
    }

    /**
     * The screen takes its page from the url extra and its heading from the title extra.
     */
    static BrowserActivity open(String url, String title) {
        return Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", url).putExtra("title", title)).setup().get();
    }

    static DWebView web(Activity activity) {
        return (DWebView) activity.findViewById(R.id.webview);
    }

    /** Picks an item of the list dialog shown last. */
    static void pick(int item) {
        // performItemClick with a null view and id 0 runs the list's click listener for that
        // position, and the looper is then drained so the work the pick posts has run.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A page other than the purse shows its title, loads its URL and hides the right-hand text.
     */
    @Test
    public void extrasPurseButtonPushAndVideoHandOffs() {
        BrowserActivity other = open("https://app.vendor.example/member_fans", "粉丝");
        assertEquals("粉丝", ((TextView) other.findViewById(R.id.title)).getText().toString());
        assertEquals("https://app.vendor.example/member_fans", shadowOf(web(other)).getLastLoadedUrl());
        assertEquals(View.GONE, other.findViewById(R.id.right_text).getVisibility());

        BrowserActivity purse = open(PURSE, "钱包");
        TextView log = (TextView) purse.findViewById(R.id.right_text);
        assertEquals(View.VISIBLE, log.getVisibility());
        assertEquals("充值记录", log.getText().toString());
        // Tapping the recharge-log text opens another browser screen on the recharge_log page,
        // with the same text as its title.
        log.performClick();
        Intent logPage = shadowOf(purse).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), logPage.getComponent().getClassName());
        assertEquals("https://app.vendor.example/recharge_log", logPage.getStringExtra("url"));
        assertEquals("充值记录", logPage.getStringExtra("title"));

        // push opens a new BrowserActivity from the url and title in its JSON argument.
        web(purse).call("push", "{\"url\":\"https://app.vendor.example/help\",\"title\":\"帮助\"}");
        Intent pushed = shadowOf(purse).getNextStartedActivity();
        assertEquals("https://app.vendor.example/help", pushed.getStringExtra("url"));
        assertEquals("帮助", pushed.getStringExtra("title"));

        BrowserActivity others = open("https://app.vendor.example/others_index?id=10002", "主播安安");
        // The token object uses the field names StsToken reads, and only AccessKeyId is checked
        // afterwards.
        String video = "{\"id\":\"1\",\"video_url\":\"3f1a6c0e9b2d4e7fa1c5b8d2e4f60a11\",\"member_id\":\"10002\","
                + "\"token\":{\"AccessKeyId\":\"STS.a\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\"}}";
        // The four calls differ only in what they pass on: others_video_info and my_video_info
        // give type 0 and no mid, fabu_video_info gives type 1 and xihuan_video_info type 2, both
        // with the video's member_id as mid.
        String[] calls = {"others_video_info", "my_video_info", "fabu_video_info", "xihuan_video_info"};
        int[] types = {0, 0, 1, 2};
        String[] mids = {null, null, "10002", "10002"};
        for (int i = 0; i < calls.length; i++) {
            web(others).call(calls[i], video);
            Intent play = shadowOf(others).getNextStartedActivity();
            assertEquals(PlayActivity2.class.getName(), play.getComponent().getClassName());
            // Because the default is 0, type 0 also passes when the extra is missing.
            assertEquals(calls[i], types[i], play.getIntExtra("type", 0));
            assertEquals(calls[i], mids[i], play.getStringExtra("mid"));
            assertEquals("3f1a6c0e9b2d4e7fa1c5b8d2e4f60a11", ((VideoInfo) play.getParcelableExtra("video")).video_url);
            assertEquals("STS.a", ((StsToken) play.getParcelableExtra("token")).AccessKeyId);
        }
    }

    @Test
    public void moneyPaysThroughAlipayAndRecordsOnlyAPaidOrder() throws Exception {
        // Api.RSA2 gets a freshly generated 2048-bit private key, base64-encoded without line
        // breaks, so the app has a usable key; logout restores the previous one.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Api.RSA2 = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        // The balance is read first, so the final check is relative to whatever earlier tests
        // left.
        ServerState state = ServerStandIn.shared().state();
        int balance = state.balance("10001");
        BrowserActivity purse = open(PURSE, "钱包");
        DWebView web = web(purse);

        // money opens a list dialog of payment methods for the amount.
        web.call("money", "{\"money\":10}");
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("支付宝", items.getAdapter().getItem(0).toString());
        assertEquals("微信", items.getAdapter().getItem(1).toString());
        // The second method only shows a toast and pays nothing.
        pick(1);
        assertEquals("开发中", ShadowToast.getTextOfLatestToast());

        // With the PayTask paid flag still false, the first method fails with a toast.
        web.call("money", "{\"money\":10}");
        pick(0);
        TestUtil.waitFor("the unpaid answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // Payment now succeeds. The page is first moved off the purse, so that the later reload of
        // the purse URL is a change the wait can see.
        PayTask.setPaidForTest(true);
        web.loadUrl("https://app.vendor.example/recharge");
        web.call("money", "{\"money\":10}");
        pick(0);
        // The purse URL being loaded again marks that the order was recorded.
        TestUtil.waitFor("the order to be recorded and the purse reloaded", () -> PURSE.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The failed and the unsupported attempts left the balance unchanged, so it rose by
        // exactly the 10 of the paid order.
        assertEquals(balance + 10, state.balance("10001"));
    }

    @Test
    public void scanCodeOpensScannedLinksAndToastsOnCancel() {
        BrowserActivity purse = open(PURSE, "钱包");
        ShadowActivity shadow = shadowOf(purse);
        web(purse).call("scanCode", "{}");
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(QRActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan is started for a result with the zxing request code, so the result comes back
        // to the screen's handler.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        // A scanned link on the app's host opens in another BrowserActivity.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "https://app.vendor.example/pay?order=7"));
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://app.vendor.example/pay?order=7", opened.getStringExtra("url"));
        // A link to another host opens in the phone's browser, away from the page's bridge.
        web(purse).call("scanCode", "{}");
        // A link to another host is opened with ACTION_VIEW instead.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "https://elsewhere.example/pay"));
        Intent outside = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/pay", outside.getDataString());

        web(purse).call("scanCode", "{}");
        // A cancel with no data shows a toast and opens nothing.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("取消扫码", ShadowToast.getTextOfLatestToast());
        // Nothing was opened after the scan screen.
        assertEquals(QRActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fileChooserCancelsOrCropsACameraPicture() throws Exception {
        BrowserActivity page = open("https://app.vendor.example/member_data", "个人资料");
        DWebView web = web(page);
        // The chooser's callback is answered once per request; answers counts those calls and
        // picks the slot in chosen.
        final Uri[][] chosen = new Uri[2][];
        final int[] answers = {0};
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                // Each answer goes to the next index, so the cancel lands in chosen[0] and the
                // crop in chosen[1].
                chosen[answers[0]++] = value;
            }
        };
        // The chrome client is called directly, as the WebView would for a file input.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        // Cancelling the source dialog answers the callback with null, which the page's file
        // chooser needs in order to be answered at all.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers[0]);
        assertNull(chosen[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        // Item 1 is the camera, which starts an image capture that writes to the file given in
        // EXTRA_OUTPUT.
        pick(1);
        ShadowActivity shadow = shadowOf(page);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writing a few bytes to the capture target gives the crop step a file to work on.
        write((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        // After the capture, the same file is sent to the crop action as its data, with a separate
        // output file.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        // The crop output is what the chooser receives, and its bytes, base64-encoded without line
        // breaks, are put into the page's #avatar field by a loaded script.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] croppedBytes = {(byte) 0xFF, (byte) 0xD8, 4, 5};
        write(cropped, croppedBytes);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{cropped}, chosen[1]);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("$('#avatar').val( '"
                + Base64.encodeToString(croppedBytes, Base64.NO_WRAP) + "')"));
    }

    /** A token from the backend, fetched the way the screens fetch one. */
    static String stsToken() {
        // Utils.getSign gives a timestamp and a signature, which are sent as the timestamp and
        // sign query parameters.
        String[] sign = Utils.getSign();
        // The response body is returned unchanged, and the share test splices it into its JSON as
        // the token object.
        return HttpClientUtil.doGet(Api.BASE_URL + "getSecurityToken?timestamp=" + sign[0] + "&sign=" + sign[1]);
    }

    /** Makes WeChat launchable, so a share to it ends by opening it. */
    static void installWeChat() {
        ComponentName weixin = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Adding the activity and then a MAIN/LAUNCHER filter for it makes that package's launch
        // intent resolvable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weixin);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weixin, launcher);
    }

    static void waitForWeChat() throws Exception {
        TestUtil.waitFor("WeChat", () -> {
            // peek leaves the intent queued, so polling does not remove it from Robolectric's
            // record.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && "com.tencent.mm".equals(next.getComponent().getPackageName());
        });
    }

    static void write(Uri file, byte[] bytes) throws Exception {
        // The Uri's path is used as a filesystem path, so only file: URIs work here.
        try (FileOutputStream out = new FileOutputStream(file.getPath())) {
            out.write(bytes);
        }
    }

    @Test
    public void shareDownloadsTheVideoThenOpensWeChatAfterAnotherPageWasOpened() throws Exception {
        String token = stsToken();
        String videoId = "3f1a6c0e9b2d4e7fa1c5b8d2e4f60a11";
        BrowserActivity others = open("https://app.vendor.example/others_index?id=10002", "主播安安");
        // Another page is pushed, opened and then closed with back, so the share runs on a screen
        // that has already had a page opened above it.
        web(others).call("push", "{\"url\":\"https://app.vendor.example/others_fans?id=10002\",\"title\":\"粉丝\"}");
        BrowserActivity fans = Robolectric.buildActivity(BrowserActivity.class, shadowOf(others).getNextStartedActivity()).setup().get();
        fans.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        installWeChat();

        // For this video the share dialog opens with its delete option invisible.
        web(others).call("share", "{\"id\":\"1\",\"video_url\":\"" + videoId + "\",\"member_id\":\"10002\","
                + "\"is_show\":1,\"token\":" + token + "}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        assertTrue(dialog.isShowing());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.delete).getVisibility());
        // The looper is drained so the dialog's posted work has run before the share target is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing this target closes the share dialog, downloads the video, and then opens the
        // com.tencent.mm app.
        dialog.findViewById(R.id.weixin_friends).performClick();
        assertFalse(dialog.isShowing());
        waitForWeChat();
        // The downloaded copy recorded in others.list must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(ServerStandIn.shared().videoFile(videoId).toPath()),
                Files.readAllBytes(new File(others.list.get(0).getSavePath()).toPath()));
        // A download dialog was shown for the transfer and is closed by the time the app opens.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
