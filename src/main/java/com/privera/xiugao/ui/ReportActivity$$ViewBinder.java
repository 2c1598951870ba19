/*
 * Binds ReportActivity's category label and note editor, and sends clicks on R.id.submit to
 * submit(). The submit view is looked up only to attach its listener, so it has no field and
 * unbind clears just the two fields.
 */
package com.privera.xiugao.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privera.xiugao.R;

public class ReportActivity$$ViewBinder<T extends com.privera.xiugao.ui.ReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category, "field 'categoryTv'");
    target.categoryTv = finder.castView(view, R.id.category, "field 'categoryTv'");
    view = finder.findRequiredView(source, R.id.content, "field 'contentEt'");
    target.contentEt = finder.castView(view, R.id.content, "field 'contentEt'");
    view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // which limits duplicate reports from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override public void unbind(T target) {
    target.categoryTv = null;
    target.contentEt = null;
  }
}
