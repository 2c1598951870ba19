/*
 * Plays one video. onCreate reads a VideoInfo and an StsToken from the intent extras video and
 * token, attaches the token to the video, and passes the video to the bound player view.
 */
package com.privera.xiugao.ui;

import android.os.Bundle;

import butterknife.Bind;

import com.privera.xiugao.R;
import com.privera.xiugao.bean.StsToken;
import com.privera.xiugao.bean.VideoInfo;
import com.privera.xiugao.lib.BaseActivity;
import com.privera.xiugao.widget.AliyunPlayerView;

public class PlayActivity3 extends BaseActivity {
    @Bind(R.id.player_view)
    AliyunPlayerView mAliyunPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.item_play);
        VideoInfo video = getIntent().getParcelableExtra("video");
        StsToken token = getIntent().getParcelableExtra("token");
        // If the video extra is missing, video is null and this line throws, so callers must
        // always supply it.
        video.token=token;
        mAliyunPlayerView.setVideoInfo(video);
    }
}
