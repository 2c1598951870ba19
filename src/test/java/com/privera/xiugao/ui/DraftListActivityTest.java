/*
 * Checks the drafts box. The me tab's push call with url caogaoxiang opens it, the list shows
 * drafts read from a serialized ArrayList of Draft in the cache directory, and tapping one starts
 * PublishActivity with that draft's fields as extras. draft() names each draft's files under
 * FileUtils.cachePath and copies a resource image in as its thumbnail so the list has a cover to
 * load. After each test the user is cleared and the draft file removed, so no test sees another
 * test's drafts.
 */
package com.privera.xiugao.ui;

import static com.privera.xiugao.ui.TabNewsFragmentTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.demo.bean.Draft;
import com.aliyun.demo.publish.PublishActivity;
import com.aliyun.svideo.base.utils.FileUtils;
import com.aliyun.svideo.base.utils.UserManger;
import com.privera.xiugao.R;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.widget.CustomWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/** The drafts box the me tab opens: the saved drafts and the way back to publishing one. */
@RunWith(RobolectricTestRunner.class)
public class DraftListActivityTest {

    @After
    public void logout() {
        UserManger.getInstance().user = null;
        // This is the same file the test writes by joining cachePath and draft as a string, and
        // both forms name it only if cachePath ends with a separator.
        new File(FileUtils.cachePath, "draft").delete();
    }

    static Draft draft(String title, boolean isPublic) throws Exception {
        Draft draft = new Draft();
        draft.title = title;
        // The video file is only named, never created; the test reads the path back from the
        // publish intent.
        draft.videoPath = new File(FileUtils.cachePath, title + ".mp4").getPath();
        draft.thumbnailPath = new File(FileUtils.cachePath, title + ".png").getPath();
        // Copies a real PNG from the app's resources so the cover ImageView has an image to
        // decode. The relative path assumes tests run from the module directory, and
        // REPLACE_EXISTING lets repeated runs overwrite the copy.
        Files.copy(new File("src/main/res/mipmap-xxhdpi/heart.png").toPath(), new File(draft.thumbnailPath).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        draft.isPublic = isPublic;
        draft.videoCategory = "2";
        return draft;
    }

    @Test
    public void listsTheDraftsAndOpensPublishWithTheirExtras() throws Exception {
        // openTab from TabNewsFragmentTest brings up the me tab (radio4); its web view is the one
        // that issues push.
        CustomWebView me = (CustomWebView) openTab(R.id.radio4, TabMeFragment.class).findViewById(R.id.webview);
        ArrayList<Draft> drafts = new ArrayList<>();
        drafts.add(draft("海边", true));
        drafts.add(draft("夜市", false));
        // Writes the whole list as a single object under cachePath + draft, where the drafts
        // screen reads it.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(FileUtils.cachePath + "draft"))) {
            out.writeObject(drafts);
        }

        // The intent started by this push is read from the application's shadow below, not from an
        // activity's.
        me.call("push", "{\"url\":\"caogaoxiang\"}");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DraftListActivity activity = Robolectric.buildActivity(DraftListActivity.class, open).setup().get();
        assertEquals("草稿箱", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Idles so the RecyclerView lays out its items before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals("海边", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("夜市", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        final ImageView cover = (ImageView) list.getChildAt(1).findViewById(R.id.cover);
        // The cover loads asynchronously, so the test polls until the ImageView has a drawable.
        TestUtil.waitFor("the cover", () -> cover.getDrawable() != null);

        // The second draft is private, so is_public must come out false here rather than the
        // default true.
        list.getChildAt(1).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(drafts.get(1).videoPath, publish.getStringExtra("project_json_path"));
        assertEquals(drafts.get(1).thumbnailPath, publish.getStringExtra("svideo_thumbnail"));
        assertEquals("夜市", publish.getStringExtra("title"));
        assertFalse(publish.getBooleanExtra("is_public", true));
        assertEquals("2", publish.getStringExtra("video_category"));
        // composed is true for a draft reopened from the box.
        assertTrue(publish.getBooleanExtra("composed", false));
    }
}
