/*
 * Reaches the hobbies screen the way a new member does, by registering and then calling push on
 * the profile page. It checks that the screen loads the hobbies URL and that the page's exit call
 * finishes it.
 */
package com.privera.xiugao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privera.xiugao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wendu.dsbridge.DWebView;

/** The hobbies page, opened after the profile page; its exit call closes it. */
@RunWith(RobolectricTestRunner.class)
public class HobbiesActivityTest {

    @Test
    public void pageLoadsAndExitFinishes() throws Exception {
        CompleteUserinfoActivity profile = CompleteUserinfoActivityTest.register();
        ((DWebView) profile.findViewById(R.id.webview)).call("push", "{}");
        Intent next = shadowOf(profile).getNextStartedActivity();
        // Built from the intent the profile page started, so it sees the same extras.
        HobbiesActivity hobbies = Robolectric.buildActivity(HobbiesActivity.class, next).setup().get();
        DWebView web = (DWebView) hobbies.findViewById(R.id.webview);
        assertEquals("https://app.sample-portal.example/hobbies", shadowOf(web).getLastLoadedUrl());
        // Still open before exit, so the finish checked below comes from that call alone.
        assertFalse(hobbies.isFinishing());

        web.call("exit", "{}");
        assertTrue(hobbies.isFinishing());
    }
}
