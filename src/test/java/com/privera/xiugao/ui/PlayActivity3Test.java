/*
 * Checks that the single-video player, started with a video and an STS token in its extras,
 * prepares playback and shows that video's details. The token comes from the API with a fresh
 * signature, and the video is parsed by Gson from JSON that points at PlayActivity2Test.VIDEO_1.
 * The test then waits for the loading layer to hide before it reads the title and the progress
 * bar.
 */
package com.privera.xiugao.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.svideo.base.utils.SignUtils;
import com.google.gson.Gson;
import com.privera.xiugao.R;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.bean.StsToken;
import com.privera.xiugao.bean.VideoInfo;
import com.privera.xiugao.server.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The single-video player. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivity3Test {

    @Test
    public void playsTheVideoOfItsExtrasWithTheirToken() throws Exception {
        // Called before the API request, with its result unused, so that whatever it sets up
        // exists before the token is asked for.
        ServerStandIn.shared();
        String[] sign = SignUtils.getSign();
        // getSign yields a pair, passed in order as the request's two signing arguments;
        // toBlocking().first() waits for the first emitted token.
        StsToken token = Api.getInstance().getService().getStsToken(sign[0], sign[1]).toBlocking().first();
        VideoInfo video = new Gson().fromJson("{\"video_url\":\"" + PlayActivity2Test.VIDEO_1
                + "\",\"video_title\":\"今天的晚霞\",\"nickname\":\"主播安安\",\"member_id\":\"10002\",\"zan\":\"2\",\"comment\":\"2\"}",
                VideoInfo.class);
        // The activity reads these two extras by the keys "video" and "token".
        Intent intent = new Intent().putExtra("video", video).putExtra("token", token);
        PlayActivity3 activity = Robolectric.buildActivity(PlayActivity3.class, intent).setup().get();

        // The layer going GONE is taken as the sign that the player has prepared.
        TestUtil.waitFor("prepared", () -> activity.findViewById(R.id.layer).getVisibility() == View.GONE);
        assertEquals("今天的晚霞", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
        // The bar spans the 3 s video as the VOD service describes it.
        assertEquals(3000, ((ProgressBar) activity.findViewById(R.id.progressbar)).getMax());
    }
}
