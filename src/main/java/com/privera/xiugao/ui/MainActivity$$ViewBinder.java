/*
 * Wires MainActivity's record button, tab radio group and home radio button to its fields, and
 * sends record-button clicks to recordVideo. Every lookup is required, so bind fails if the layout
 * lacks any of the three ids. unbind only nulls the fields and leaves the click listener on the
 * view.
 */
package com.privera.xiugao.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privera.xiugao.R;
import com.privera.xiugao.widget.ClickRadioButtion;

public class MainActivity$$ViewBinder<T extends com.privera.xiugao.ui.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.record_video, "field 'mStartRecord' and method 'recordVideo'");
    target.mStartRecord = finder.castView(view, R.id.record_video, "field 'mStartRecord'");
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap opens the menu or the login screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.recordVideo();
      }
    });
    view = finder.findRequiredView(source, R.id.tabs_radio_group, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.tabs_radio_group, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.radio1, "field 'homeRadio'");
    target.homeRadio = finder.castView(view, R.id.radio1, "field 'homeRadio'");
  }

  @Override public void unbind(T target) {
    target.mStartRecord = null;
    target.mRadioGroup = null;
    target.homeRadio = null;
  }
}
