/*
 * Makes a filled rectangle with rounded corners: Builder stores a colour and a corner radius, and
 * build applies both to a new GradientDrawable subclass.
 */
package com.privera.xiugao.utils;

import android.graphics.drawable.GradientDrawable;

/**
 * A rounded rectangle of one colour, made with {@link Builder}.
 */
public class GsDrawable extends GradientDrawable {

    public static class Builder {
        private int mSolidColor;
        private float mRadius;

        public Builder solidColor(int color) {
            mSolidColor = color;
            return this;
        }

        /**
         * Corner radius in pixels.
         */
        public Builder radius(float radius) {
            mRadius = radius;
            return this;
        }

        /**
         * Unset values stay 0, giving a transparent fill and square corners; each call returns a
         * new drawable.
         */
        public GsDrawable build() {
            GsDrawable drawable = new GsDrawable();
            drawable.setShape(RECTANGLE);
            drawable.setColor(mSolidColor);
            drawable.setCornerRadius(mRadius);
            return drawable;
        }
    }
}
