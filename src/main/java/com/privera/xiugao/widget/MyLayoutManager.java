package com.privera.xiugao.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A LinearLayoutManager that pages one full-screen item at a time, like a ViewPager, and tells an
 * OnViewPagerListener when the first page is attached, when a page is settled on and when a page
 * leaves the screen.
 */
public class MyLayoutManager extends LinearLayoutManager {
    /**
     * One helper per manager; attaching it to a RecyclerView that already has a fling listener
     * throws.
     */
    private PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    /**
     * Set by the first child attach, so onInitComplete fires at most once; if no listener is set
     * yet, that attach is not counted.
     */
    private boolean mInitComplete;
    /**
     * Sign of the last scroll step: zero or more means moving towards the next page.
     */
    private int mDrift;

    public MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mPagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
    }

    /**
     * A drag released without a fling goes idle before the snap helper starts its own settle, so a
     * page counts as selected only once it sits exactly in place.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && mOnViewPagerListener != null) {
            View snapView = mPagerSnapHelper.findSnapView(this);
            if (snapView != null) {
                int[] distance = mPagerSnapHelper.calculateDistanceToFinalSnap(this, snapView);
                // A non-zero distance means the snap settle is still to come; it goes idle again
                // when done and is checked then.
                if (distance[0] == 0 && distance[1] == 0) {
                    int position = getPosition(snapView);
                    // The flag is true only on the last item.
                    mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
                }
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only the sign is used, and it is the requested step, not the distance consumed.
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    /**
     * The field initialiser runs at construction, so the listener exists before onAttachedToWindow
     * adds it.
     */
    private RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // The first attached child stands for the first page being laid out.
            if (!mInitComplete && mOnViewPagerListener != null) {
                mInitComplete = true;
                mOnViewPagerListener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (mOnViewPagerListener != null) {
                // The direction comes from the last scroll step before the detach; with no scroll
                // yet, mDrift is 0 and counts as forward.
                mOnViewPagerListener.onPageRelease(mDrift >= 0, getPosition(view));
            }
        }
    };
}
