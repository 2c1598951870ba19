package com.privera.xiugao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that writes its content description over its image, in black, so that a
 * placeholder image without a word of its own still says what the button does.
 */
public class LabelImageButton extends ImageButton {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 14sp: scaledDensity follows the user's font size setting as well as the screen density.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The label is drawn after the image, so it sits on top.
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            // Ascent is negative, so this centres the glyph box: height 100, ascent -13, descent 3
            // puts the baseline at 55.
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
        }
    }
}
