/*
 * Fills the member fragment's web view and swipe-refresh fields from the layout views with ids
 * webview and swipe_refresh_view, failing when either view is absent. Unbinding sets both fields
 * back to null.
 */
package com.privera.xiugao.ui;

import butterknife.ButterKnife;

import com.privera.xiugao.R;

public class TabMeFragment$$ViewBinder<T extends TabMeFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mWebView = finder.castView(finder.findRequiredView(source, R.id.webview, "field 'mWebView'"), R.id.webview, "field 'mWebView'");
    target.mSwipeRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.swipe_refresh_view, "field 'mSwipeRefreshLayout'"), R.id.swipe_refresh_view, "field 'mSwipeRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.mSwipeRefreshLayout = null;
  }
}
