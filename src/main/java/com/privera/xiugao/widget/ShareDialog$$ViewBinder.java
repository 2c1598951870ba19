/*
 * Binds a ShareDialog's views once its layout is set. For each view id it looks the view up in the
 * source, stores the views the dialog keeps as fields, and attaches a click listener that forwards
 * to the matching dialog method. Every lookup uses ButterKnife's required-view call, which throws
 * when the id is absent, so a wrong layout fails at bind time instead of leaving a null field. Two
 * pairs of ids share a handler: both weixin ids call weixin() and both qq ids call qq(). unbind
 * clears only the four view fields.
 */
package com.privera.xiugao.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privera.xiugao.R;

public class ShareDialog$$ViewBinder<T extends ShareDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * The one local view is reused for every id, so each field assignment and listener must use it
   * before the next lookup overwrites it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only feeds the error message, naming the field and method that needed
    // this id.
    view = finder.findRequiredView(source, R.id.delete, "field 'deleteLayout' and method 'delete'");
    target.deleteLayout = finder.castView(view, R.id.delete, "field 'deleteLayout'");
    // The debouncing listener ignores further clicks until the main thread has run once more, so a
    // fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delete();
      }
    });
    view = finder.findRequiredView(source, R.id.privalege, "field 'privalegeLayout' and method 'privalege'");
    target.privalegeLayout = finder.castView(view, R.id.privalege, "field 'privalegeLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.privalege();
      }
    });
    // lock and privalege_text are field-only: they are stored on the dialog but get no listener.
    target.lockIv = finder.castView(finder.findRequiredView(source, R.id.lock, "field 'lockIv'"), R.id.lock, "field 'lockIv'");
    target.privalegeTv = finder.castView(finder.findRequiredView(source, R.id.privalege_text, "field 'privalegeTv'"), R.id.privalege_text, "field 'privalegeTv'");
    // From here on every binding is method-only: the view must exist, but no field keeps it.
    view = finder.findRequiredView(source, R.id.cancel, "method 'cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.jvbao, "method 'jvbao'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.jvbao();
      }
    });
    // weixin_circle and weixin_friends both call weixin(), so the dialog cannot tell which of them
    // was tapped.
    view = finder.findRequiredView(source, R.id.weixin_circle, "method 'weixin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.weixin();
      }
    });
    view = finder.findRequiredView(source, R.id.weixin_friends, "method 'weixin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.weixin();
      }
    });
    view = finder.findRequiredView(source, R.id.qq, "method 'qq'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.qq();
      }
    });
    // qq and qqzone share qq() in the same way.
    view = finder.findRequiredView(source, R.id.qqzone, "method 'qq'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.qq();
      }
    });
    view = finder.findRequiredView(source, R.id.weibo, "method 'weibo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.weibo();
      }
    });
    view = finder.findRequiredView(source, R.id.link, "method 'link'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.link();
      }
    });
    view = finder.findRequiredView(source, R.id.download, "method 'download'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.download();
      }
    });
  }

  /**
   * Releases the dialog's view references; the listeners set in bind stay on the views, so a later
   * click still reaches the target.
   */
  @Override public void unbind(T target) {
    target.deleteLayout = null;
    target.privalegeLayout = null;
    target.lockIv = null;
    target.privalegeTv = null;
  }
}
