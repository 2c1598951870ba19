/*
 * Tells single taps from double taps anywhere on this layout. A lone tap calls the pause callback,
 * and a quick second tap passes its point to the ZanListener. zan() then plays a heart burst at a
 * point: it adds an image, runs a set of scale, rotation, fade and rise animators on it, and
 * removes the image when the set ends. The animating flag holds back double-tap reports while a
 * burst runs.
 */
package com.privera.xiugao.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privera.xiugao.R;
import com.privera.xiugao.utils.Callback;

import java.util.Random;

public class Love extends RelativeLayout {

    public Love(Context context) {
        super(context);
        initView(context);
    }

    public Love(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public Love(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context mContext) {
        this.mContext = mContext;
    }


    private Context mContext;
    /**
     * One angle is picked at random as the heart's tilt.
     */
    float[] angles = {-30, -20, 0, 20, 30};
    /**
     * Set only by zan(), so it blocks reports only if the listener calls zan().
     */
    boolean animating = false;
    /**
     * Time of the previous ACTION_UP; starting at 0 makes the first tap a single tap.
     */
    long lastclick = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long now = System.currentTimeMillis();
            // two taps within 500 ms count as a double tap
            if (now - lastclick < 500) {
                if (!animating)
                    onZan.onZan((int) event.getX(), (int) event.getY());
            } else {
                onPause.callback();
            }
            lastclick = now;
        }
        // Consuming ACTION_DOWN too is what lets the later ACTION_UP reach this view.
        return true;
    }

    public void zan(int x, int y) {
        final ImageView imageView = new ImageView(mContext);
        LayoutParams lp = new LayoutParams(300, 300);
        // Centres the 300 px image on x and puts its bottom edge at y. For example, (500, 800)
        // spans 350–650 across and 500–800 down.
        lp.leftMargin = x-150;
        lp.topMargin = y-300;
        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_home_like_after));
        imageView.setLayoutParams(lp);
        addView(imageView);
        AnimatorSet as = new AnimatorSet();
        // Grows in from 2x to 0.9x while fading in (0–100 ms), snaps to its tilt, and settles to
        // 1x (150–200 ms). It then rises 600 px (400–1200 ms), fades out (400–700 ms) and swells
        // to 3x (400–1100 ms).
        as.play(scale(imageView, "scaleX", 2, 0.9f, 100, 0)).
                with(scale(imageView, "scaleY", 2, 0.9f, 100, 0)).
                with(rotation(imageView, 0, 0, angles[new Random().nextInt(angles.length)])).
                with(alpha(imageView, 0, 1, 100, 0)).
                with(scale(imageView, "scaleX", 0.9f, 1, 50, 150)).
                with(scale(imageView, "scaleY", 0.9f, 1, 50, 150)).
                with(translationY(imageView, 0, -600, 800, 400)).
                with(alpha(imageView, 1, 0, 300, 400)).
                with(scale(imageView, "scaleX", 1, 3, 700, 400)).
                with(scale(imageView, "scaleY", 1, 3, 700, 400));
        as.start();
        animating = true;
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removes the image without asking for a new layout pass.
                removeViewInLayout(imageView);
                animating = false;

            }
        });
    }

    public static ObjectAnimator scale(View target, String dimension, float start, float end, long duration, long delay) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(target, dimension, start, end);
        oa.setInterpolator(new LinearInterpolator());
        oa.setStartDelay(delay);
        oa.setDuration(duration);
        return oa;
    }

    /**
     * Given one value, the animation runs from the view's current rotation. With duration 0 it
     * jumps there.
     */
    public static ObjectAnimator rotation(final View v, long duration, long delay, float... values) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "rotation", values);
        oa.setDuration(duration);
        oa.setStartDelay(delay);
        oa.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // Returning the input unchanged gives the same linear timing as
                // LinearInterpolator.
                return input;

            }
        });
        return oa;
    }

    public static ObjectAnimator translationX(final View v, float start, float end, long duration, long delay) {

        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "translationX", start, end);
        oa.setInterpolator(new LinearInterpolator());
        oa.setStartDelay(delay);
        oa.setDuration(duration);
        return oa;
    }

    public static ObjectAnimator translationY(final View v, float start, float end, long duration, long delay) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "translationY", start, end);
        oa.setInterpolator(new LinearInterpolator());
        oa.setStartDelay(delay);
        oa.setDuration(duration);
        return oa;
    }

    public static ObjectAnimator alpha(View v, float start, float end, long duration, long delay) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "alpha", start, end);
        oa.setInterpolator(new LinearInterpolator());
        oa.setStartDelay(delay);
        oa.setDuration(duration);
        return oa;
    }

    public void setOnZan(ZanListener onZan) {
        this.onZan = onZan;
    }

    public void setOnPause(Callback onPause) {
        this.onPause = onPause;
    }

    private ZanListener onZan;
    private Callback onPause;

    public interface ZanListener {
        /**
         * Coordinates are relative to this view.
         */
        void onZan(int x, int y);
    }

}
