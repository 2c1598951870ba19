/*
 * Tests the main tab shell that PhoneLauncher starts. It covers the three tabs and the home
 * fragment, and the login requests that guard the news and me tabs with request codes 201 and 301.
 * It also covers the record button, which opens login without a user and a MenuDialog with one,
 * and the denied-permission dialog and two-press back exit. The shared user is cleared after each
 * test, since several tests set one to pass the login gate.
 */
package com.privera.xiugao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.aliyun.svideo.base.bean.User;
import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.launcher.PhoneLauncher;
import com.privera.xiugao.widget.CustomWebView;
import com.privera.xiugao.widget.MenuDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The tab shell: the start, login gating of the news and me tabs, record, permissions and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void enableClicks() throws Exception {
        TestUtil.enableClicks();
    }

    @After
    public void logout() {
        UserManger.getInstance().user = null;
    }

    @Test
    public void launcherStartsMainActivityWithItsThreeTabs() throws Exception {
        Activity activity = PhoneLauncher.launch();
        assertTrue(activity instanceof MainActivity);
        // Collects every text in the window so the three tab labels can be found without knowing
        // their view ids.
        List<String> texts = PhoneLauncher.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("首页", "资讯", "我的")));
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.tabs_radio_group);
        assertEquals(R.id.radio1, group.getCheckedRadioButtonId());
        // The first fragment added is the home tab.
        assertTrue(((MainActivity) activity).getSupportFragmentManager().getFragments().get(0) instanceof TabHomeFragment);
        // The record button is enabled once the asset copy has finished.
        assertTrue(activity.findViewById(R.id.record_video).isEnabled());
    }

    @Test
    public void newsAndMeTabsAskForLoginOnceAndSwitchOnlyOnOk() throws Exception {
        MainActivity activity = (MainActivity) PhoneLauncher.launch();
        ShadowActivity shadow = shadowOf(activity);
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.tabs_radio_group);

        // With no user, the me tab starts login for a result with code 301 instead of switching.
        activity.findViewById(R.id.radio4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult me = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), me.intent.getComponent().getClassName());
        assertEquals(301, me.requestCode);
        // A cancelled login leaves the home tab checked and starts nothing more.
        shadow.receiveResult(me.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.radio1, group.getCheckedRadioButtonId());
        assertNull(shadow.getNextStartedActivityForResult());

        // The news tab (radio3) uses request code 201.
        activity.findViewById(R.id.radio3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult news = shadow.getNextStartedActivityForResult();
        assertEquals(201, news.requestCode);
        // Setting a user before the OK result arrives mimics a successful login, and the shell
        // then switches to news.
        UserManger.getInstance().user = new User();
        shadow.receiveResult(news.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.radio3, group.getCheckedRadioButtonId());

        // Logging out on the me tab goes home without asking for a login.
        activity.findViewById(R.id.radio4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the me tab's fragment among those added and makes its page call logout.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof TabMeFragment) {
                ((CustomWebView) tab.getView().findViewById(R.id.webview)).call("logout", "{}");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After logout the shell is back on home and has started no login.
        assertEquals(R.id.radio1, group.getCheckedRadioButtonId());
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void recordOpensLoginWithoutUserAndTheMenuWithOne() throws Exception {
        MainActivity activity = (MainActivity) PhoneLauncher.launch();
        // With no user, record starts login as a plain activity, not for a result.
        activity.findViewById(R.id.record_video).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        UserManger.getInstance().user = new User();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.record_video).performClick();
        // With a user, the same button shows the MenuDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MenuDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void deniedPermissionShowsHelpAndBackTwiceExits() {
        // Built directly rather than through the launcher, so the permission request made at
        // startup is the last one recorded.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Gives a single denied result, whatever number of permissions was asked, which is enough
        // for the help dialog to show.
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog help = ShadowDialog.getLatestDialog();
        assertNotNull(help);
        assertTrue(help.isShowing());

        // The first back press only arms the exit; the second press, right after it, finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
