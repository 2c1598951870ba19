/*
 * Drives the profile-completion screen under Robolectric. register() launches the app, makes the
 * login page's bridge call reg with a user id, and builds whatever activity that started, so each
 * test begins as a freshly registered member. One test walks the avatar path: the page's file
 * chooser, the two-item dialog, the pick and crop results, then the chooser callback and the
 * JavaScript that fills the avatar field. The other checks that the toolbar's right text and the
 * page's push call both start the hobbies screen and finish this one.
 */
package com.privera.xiugao.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.widget.ListView;

import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.launcher.PhoneLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import wendu.dsbridge.DWebView;

/** The profile page reached from registering: the avatar chooser and the way on to hobbies. */
@RunWith(RobolectricTestRunner.class)
public class CompleteUserinfoActivityTest {

    /**
     * Runs before each test, ahead of the dialog item click and performClick calls below.
     */
    @Before
    public void enableClicks() throws Exception {
        TestUtil.enableClicks();
    }

    /**
     * register() leaves a user on the shared UserManger, so it is cleared here; otherwise the next
     * test would start signed in.
     */
    @After
    public void logout() {
        UserManger.getInstance().user = null;
    }

    /** Registers on the login page and starts the screen reg opens. */
    static CompleteUserinfoActivity register() throws Exception {
        PhoneLauncher.launch();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((DWebView) login.findViewById(R.id.webview)).call("reg", "{\"userid\":\"10003\"}");
        Intent next = shadowOf(login).getNextStartedActivity();
        // Builds the activity from the started intent's class name so it receives the exact intent
        // reg produced. The cast fails if reg started anything other than
        // CompleteUserinfoActivity.
        return (CompleteUserinfoActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void albumPictureIsCroppedAndHandedToThePage() throws Exception {
        CompleteUserinfoActivity activity = register();
        DWebView web = (DWebView) activity.findViewById(R.id.webview);
        // A one-element array so the anonymous callback can store the chooser result for the final
        // assertion.
        final Uri[][] chosen = new Uri[1][];
        // Opens the WebChromeClient's file chooser as a page input would, with null chooser
        // params.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        // The chooser shows a list dialog whose first item is the album and whose second is the
        // camera; clicking item 0 takes the album path.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("相册", items.getAdapter().getItem(0).toString());
        assertEquals("拍照", items.getAdapter().getItem(1).toString());
        items.performItemClick(null, 0, 0);
        // Runs the work queued by the item click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Starts with the JPEG marker bytes FF D8 followed by filler, so the copied file can be
        // compared byte for byte.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Uri content = Uri.parse("content://media/external/images/media/7");
        // Registers the bytes behind a content URI so the activity's content resolver can read the
        // picked image.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(picture));
        // Delivering RESULT_OK for the pick, with the content URI as data, is what leads the
        // activity to start a crop.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(content));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop input is a file holding a copy of the picked bytes, not the content URI itself.
        assertArrayEquals(picture, Files.readAllBytes(new File(crop.intent.getData().getPath()).toPath()));
        // The crop writes to the file named by EXTRA_OUTPUT, so the test fills that file itself in
        // place of the crop activity.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] croppedBytes = {(byte) 0xFF, (byte) 0xD8, 9, 9};
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(croppedBytes);
        }
        // The crop result arrives with no data intent, so the activity has to take the image from
        // the output file it chose.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The file chooser callback receives exactly one URI, the cropped file.
        assertArrayEquals(new Uri[]{Uri.fromFile(cropped)}, chosen[0]);
        // The last loaded URL is a javascript: call that puts the cropped bytes, Base64-encoded
        // with NO_WRAP, into the #avatar field; the 4 bytes become one 8-character string with no
        // line break.
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:") && js.contains("$('#avatar').val( '"
                + Base64.encodeToString(croppedBytes, Base64.NO_WRAP) + "')"));
    }

    @Test
    public void nextAndThePagesPushOpenHobbies() throws Exception {
        CompleteUserinfoActivity activity = register();
        // The right text in the title bar acts as Next: it starts hobbies and finishes the profile
        // page.
        activity.findViewById(R.id.right_text).performClick();
        assertEquals(HobbiesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh registration is needed because the first profile activity has already finished.
        activity = register();
        ((DWebView) activity.findViewById(R.id.webview)).call("push", "{}");
        assertEquals(HobbiesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
