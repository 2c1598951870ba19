/*
 * Radio button that, once checked, turns each further tap into a listener callback instead of
 * ignoring it.
 */
package com.privera.xiugao.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class ClickRadioButtion extends AppCompatRadioButton {
    private OnClickListener mOnClickListener;

    public ClickRadioButtion(Context context) {
        super(context);
    }

    public ClickRadioButtion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickRadioButtion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRadioClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public void toggle() {
        if (!isChecked()) {
            super.toggle();
        } else if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
        }

    }
}
