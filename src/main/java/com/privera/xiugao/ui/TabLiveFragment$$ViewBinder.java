/*
 * Binds the live tab's views and click handler: bind finds the recycler view and swipe-refresh
 * layout in the source, stores them in the target's fields, and sends taps on the startLive view
 * to target.startLive through a debouncing listener. unbind clears only the two view fields and
 * leaves the click listener on its view.
 */
package com.privera.xiugao.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privera.xiugao.R;

public class TabLiveFragment$$ViewBinder<T extends TabLiveFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is missing, findRequiredView fails with the quoted text naming the field or method
    // that needed it.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_view, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_view, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.startLive, "method 'startLive'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.startLive();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
  }
}
