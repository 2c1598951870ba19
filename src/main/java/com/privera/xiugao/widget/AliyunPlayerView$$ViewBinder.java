/*
 * Wires an AliyunPlayerView's annotated fields and click handlers to the views in its inflated
 * layout, in the form ButterKnife's annotation processor produces. bind runs from the view's
 * constructor through ButterKnife.bind: it looks each id up in source, casts the view to the
 * field's type and stores it on target. Clickable ids get a debounced listener that forwards to
 * the target method of the same name. unbind clears the view fields again but leaves the listeners
 * in place.
 */
package com.privera.xiugao.widget;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privera.xiugao.R;

public class AliyunPlayerView$$ViewBinder<T extends AliyunPlayerView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout missing any of these ids makes bind
   * throw instead of leaving a null field; the quoted text only names the field or method in that
   * error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // No cast here because layerIv is declared as a plain View.
    view = finder.findRequiredView(source, R.id.layer, "field 'layerIv'");
    target.layerIv = view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'usernameTv'");
    target.usernameTv = finder.castView(view, R.id.user_name, "field 'usernameTv'");
    view = finder.findRequiredView(source, R.id.heart_text, "field 'zanNumTv'");
    target.zanNumTv = finder.castView(view, R.id.heart_text, "field 'zanNumTv'");
    view = finder.findRequiredView(source, R.id.heart_iv, "field 'heartIv'");
    target.heartIv = finder.castView(view, R.id.heart_iv, "field 'heartIv'");
    // One lookup serves both the field and the click handler, so focusBtn and the listener sit on
    // the same view instance.
    view = finder.findRequiredView(source, R.id.focus, "field 'focusBtn' and method 'focus'");
    target.focusBtn = finder.castView(view, R.id.focus, "field 'focusBtn'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // dispatched, so a quick double tap calls focus once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.focus();
      }
    });
    view = finder.findRequiredView(source, R.id.love_layout, "field 'loveLayout'");
    target.loveLayout = finder.castView(view, R.id.love_layout, "field 'loveLayout'");
    view = finder.findRequiredView(source, R.id.control_view, "field 'controlLayout'");
    target.controlLayout = finder.castView(view, R.id.control_view, "field 'controlLayout'");
    view = finder.findRequiredView(source, R.id.comment_text, "field 'commentNumTv'");
    target.commentNumTv = finder.castView(view, R.id.comment_text, "field 'commentNumTv'");
    view = finder.findRequiredView(source, R.id.video_title, "field 'videoTitleTv'");
    target.videoTitleTv = finder.castView(view, R.id.video_title, "field 'videoTitleTv'");
    view = finder.findRequiredView(source, R.id.user_photo, "field 'photoIv' and method 'userinfo'");
    target.photoIv = finder.castView(view, R.id.user_photo, "field 'photoIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.userinfo();
      }
    });
    view = finder.findRequiredView(source, R.id.surface_view, "field 'mSurfaceView'");
    target.mSurfaceView = finder.castView(view, R.id.surface_view, "field 'mSurfaceView'");
    view = finder.findRequiredView(source, R.id.status, "field 'statusIv' and method 'play'");
    target.statusIv = finder.castView(view, R.id.status, "field 'statusIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.play();
      }
    });
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressBar'");
    // The heart, comment, share and gift ids have no field; they are looked up only to attach
    // listeners that call the same-named method on target.
    view = finder.findRequiredView(source, R.id.heart, "method 'heart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.heart();
      }
    });
    view = finder.findRequiredView(source, R.id.comment, "method 'comment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.comment();
      }
    });
    view = finder.findRequiredView(source, R.id.share, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.share();
      }
    });
    view = finder.findRequiredView(source, R.id.gift, "method 'gift'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.gift();
      }
    });
  }

  /**
   * Only the fields are reset; the click listeners installed by bind stay on their views and still
   * hold a reference to target.
   */
  @Override public void unbind(T target) {
    target.layerIv = null;
    target.usernameTv = null;
    target.zanNumTv = null;
    target.heartIv = null;
    target.focusBtn = null;
    target.loveLayout = null;
    target.controlLayout = null;
    target.commentNumTv = null;
    target.videoTitleTv = null;
    target.photoIv = null;
    target.mSurfaceView = null;
    target.statusIv = null;
    target.progressBar = null;
  }
}
