package com.privera.xiugao.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.privera.xiugao.R;
import com.privera.xiugao.widget.CustomWebView;

public class TabMeFragment$$ViewBinder<T extends TabMeFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mWebView = (CustomWebView) finder.castView((View) finder.findRequiredView(source, R.id.webview, "field 'mWebView'"), R.id.webview, "field 'mWebView'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipe_refresh_view, "field 'mSwipeRefreshLayout'"), R.id.swipe_refresh_view, "field 'mSwipeRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.mSwipeRefreshLayout = null;
  }
}
