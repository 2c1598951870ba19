/*
 * Runs the whole report flow for a logged-in member (10003) on PlayActivity2's feed, opened at
 * VIDEO_1. Robolectric does not launch the activities a screen starts, so the test reads each
 * started intent, checks its target class, and builds that screen itself: share sheet, then the
 * reason list, then the write screen. On that last screen an empty submission must be refused with
 * a toast. A filled one must add exactly one report to the shared server state, with the member,
 * the video, the category id and the note.
 */
package com.privera.xiugao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.server.ServerStandIn;
import com.privera.xiugao.server.ServerState;
import com.privera.xiugao.widget.AliyunPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Reporting a video: the share sheet's report item, the reasons, and the report itself. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Before
    public void enableClicks() throws Exception {
        TestUtil.enableClicks();
    }

    @After
    public void logout() {
        // UserManger is a process-wide singleton, so the login made by a test is cleared here to
        // keep it from reaching later tests.
        UserManger.getInstance().user = null;
    }

    @Test
    public void reportFromTheShareSheetIsStoredAndAnEmptyOneIsRefused() throws Exception {
        PlayActivity2Test.login("10003");
        ServerState server = ServerStandIn.shared().state();
        PlayActivity2 feed = PlayActivity2Test.open(0, null, PlayActivity2Test.VIDEO_1);
        AliyunPlayerView page = PlayActivity2Test.page(feed);
        PlayActivity2Test.share(page).findViewById(R.id.jvbao).performClick();
        // Pops the intent that the report item started; nothing has run ReportCategoryActivity
        // yet.
        Intent categories = shadowOf(feed).getNextStartedActivity();
        assertEquals(ReportCategoryActivity.class.getName(), categories.getComponent().getClassName());

        ReportCategoryActivity reasons = Robolectric.buildActivity(ReportCategoryActivity.class, categories).setup().get();
        RecyclerView list = (RecyclerView) reasons.findViewById(R.id.recycler_view);
        // The reasons load asynchronously, so the test waits until at least one row is laid out
        // before it reads or taps it.
        TestUtil.waitFor("the reasons", () -> list.getChildCount() > 0);
        assertEquals("色情低俗", ((TextView) list.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        // The first reason is the one expected to be sent as category_id "1" further down.
        list.getChildAt(0).performClick();
        Intent write = shadowOf(reasons).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), write.getComponent().getClassName());

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, write).setup().get();
        assertEquals("色情低俗", ((TextView) report.findViewById(R.id.category)).getText().toString());
        // The size is recorded first, so the new report can be found at index stored even when
        // earlier tests have already left reports on the shared server.
        int stored = server.reports().size();
        report.findViewById(R.id.submit).performClick();
        // Idling the main looper lets the posted toast appear before the latest toast text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入举报详细信息", ShadowToast.getTextOfLatestToast());

        ((EditText) report.findViewById(R.id.content)).setText("画面不适");
        report.findViewById(R.id.submit).performClick();
        // The activity finishing marks that the report request has come back.
        TestUtil.waitFor("the report", () -> report.isFinishing());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertEquals(stored + 1, server.reports().size());
        Map<String, String> sent = server.reports().get(stored);
        assertEquals("10003", sent.get("member_id"));
        assertEquals(PlayActivity2Test.VIDEO_1, sent.get("video_url"));
        assertEquals("1", sent.get("category_id"));
        assertEquals("画面不适", sent.get("report_note"));
    }
}
