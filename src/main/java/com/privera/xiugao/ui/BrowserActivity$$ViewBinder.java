/*
 * Binds BrowserActivity's title text, right text and web view fields by id, and wires the back
 * view to target.back() with a listener that drops rapid repeat clicks; unbind clears the three
 * fields again.
 */
package com.privera.xiugao.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privera.xiugao.R;

public class BrowserActivity$$ViewBinder<T extends com.privera.xiugao.ui.BrowserActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when the id is missing from the layout, and puts the quoted
        // field description in its message.
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title, "field 'titleTv'"), R.id.title, "field 'titleTv'");
        target.rightTv = finder.castView(finder.findRequiredView(source, R.id.right_text, "field 'rightTv'"), R.id.right_text, "field 'rightTv'");
        target.mWebView = finder.castView(finder.findRequiredView(source, R.id.webview, "field 'mWebView'"), R.id.webview, "field 'mWebView'");
        View view;
        // The back view is not kept in a field, so unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.back, "method 'back'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.back();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.rightTv = null;
        target.mWebView = null;
    }
}
