/*
 * Wires the interests screen. bind stores the required title and webview views on target and
 * attaches a debounced click on back that calls target.back(); unbind nulls the two fields but
 * leaves the listener.
 */
package com.privera.xiugao.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privera.xiugao.R;

import wendu.dsbridge.DWebView;

public class HobbiesActivity$$ViewBinder<T extends HobbiesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    // A missing back view makes findRequiredView fail with the description "method 'back'".
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
    target.mWebView = null;
  }
}
