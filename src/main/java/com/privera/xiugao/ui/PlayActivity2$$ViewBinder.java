/*
 * Connects a PlayActivity2 to its layout. bind looks up the required recycler_view, casts it into
 * mRecyclerView, and makes a tap on the back view call target.back() through a debouncing click
 * listener. unbind clears only mRecyclerView and leaves that listener on the view.
 */
package com.privera.xiugao.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privera.xiugao.R;

public class PlayActivity2$$ViewBinder<T extends PlayActivity2> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
