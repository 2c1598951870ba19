/*
 * DWebView that tracks whether its content is scrolled to the top and shifts a top-resting page
 * down one pixel when a touch starts.
 */
package com.privera.xiugao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import wendu.dsbridge.DWebView;

public class CustomWebView extends DWebView {
    /**
     * Updated on every scroll: true only when the vertical offset t is 0.
     */
    public boolean ontop = true;
    public CustomWebView(Context context) {
        super(context);
    }
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t == 0) {
            ontop = true;
        } else {
            ontop = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With scrollY at 0 or less, ACTION_DOWN moves the page to y=1 before the touch is
                // handled, so it starts just off its top edge.
                if ((getScrollY()) <= 0) {
                    scrollTo(0, 1);
                }
        }
        return super.onTouchEvent(event);
    }
}
