/*
 * Binds PlayActivity3's player view field to R.id.player_view; the lookup is required, so bind
 * fails if the layout lacks that id. unbind clears the field again.
 */
package com.privera.xiugao.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.privera.xiugao.R;
import com.privera.xiugao.widget.AliyunPlayerView;

public class PlayActivity3$$ViewBinder<T extends com.privera.xiugao.ui.PlayActivity3> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.player_view, "field 'mAliyunPlayerView'");
    target.mAliyunPlayerView = finder.castView(view, R.id.player_view, "field 'mAliyunPlayerView'");
  }

  @Override public void unbind(T target) {
    target.mAliyunPlayerView = null;
  }
}
