/*
 * Adds AlivcSurfaceView children to a parent ViewGroup and sizes them as fractions of the parent's
 * last known width and height. The constructor keeps the parent through a weak reference and
 * installs two listeners that copy the parent's size into mViewGroupWidth and mViewGroupHeight.
 * One is a global-layout listener that removes itself after its first run; the other is a
 * layout-change listener that keeps the values current. The ratio-based creators read those
 * fields, so views made before the parent's first layout get a size of zero. Each creator returns
 * null once the parent has been collected.
 */
package com.alivc.live.room.view;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AlivcViewManager {

    /**
     * An inner, non-static class, so instances are made through a manager, as in manager.new
     * ViewRect(). Each ratio multiplies the parent's width or height.
     */
    public class ViewRect {
        public float widthRatio;
        public float heightRatio;
        public float startXRatio;
        public float startYRatio;
    }
    private WeakReference<ViewGroup> mViewGroup = null;
    private int mViewGroupWidth = 0;
    private int mViewGroupHeight = 0;
    private Map<Integer, ViewRect> mChildsLayouts = null;
    public AlivcViewManager(ViewGroup parent) {
        this.mViewGroup = new WeakReference<ViewGroup>(parent);
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // removeOnGlobalLayoutListener exists from API 16 on; older systems only have
                    // removeGlobalOnLayoutListener.
                    parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                mViewGroupWidth = parent.getWidth();
                mViewGroupHeight = parent.getHeight();
            }
        });

        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mViewGroupWidth = view.getWidth();
                mViewGroupHeight = view.getHeight();
            }
        });
    }


    /**
     * 创建第一个SurfaceView
     * @return 返回创建的SurfaceView
     */
    public AlivcSurfaceView createView(){
        if (mViewGroup.get() != null) {
            AlivcSurfaceView mSurfaceView = new AlivcSurfaceView(mViewGroup.get().getContext());
            // MATCH_PARENT fills the parent at whatever size it has, so this view does not depend
            // on the tracked width and height.
            ViewGroup.LayoutParams surfaceViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mViewGroup.get().addView(mSurfaceView, surfaceViewParams);
            return mSurfaceView;
        }
        return null;
    }
    public AlivcSurfaceView createView(ViewRect viewRect){
        if (mViewGroup.get() != null) {
            AlivcSurfaceView mSurfaceView = new AlivcSurfaceView(mViewGroup.get().getContext());

            // The casts truncate toward zero: a 1080x1920 parent with widthRatio 0.5 and
            // heightRatio 0.25 gives a 540x480 view. The start ratios are not used here.
            int viewWidth = (int)(mViewGroupWidth * viewRect.widthRatio);
            int viewHeight = (int)(mViewGroupHeight * viewRect.heightRatio);

            ViewGroup.LayoutParams surfaceViewParams = new ViewGroup.LayoutParams(viewWidth, viewHeight);
            mViewGroup.get().addView(mSurfaceView, surfaceViewParams);
            return mSurfaceView;
        }
        return null;
    }
    /**
     * 按序号对应的子view布局创建SurfaceView
     * @return 返回创建的SurfaceView
     */
    public AlivcSurfaceView getSurfaceViewByIndex(int index) {
        // Returns null when no layouts were set, the index is absent or the parent is gone.
        if (mChildsLayouts != null && mChildsLayouts.containsKey(index) && mViewGroup.get() != null) {
            AlivcSurfaceView mSurfaceView = new AlivcSurfaceView(mViewGroup.get().getContext());
            int viewWidth = (int)(mViewGroupWidth * mChildsLayouts.get(index).widthRatio);
            int viewHeight = (int)(mViewGroupHeight * mChildsLayouts.get(index).heightRatio);
            int startY = (int)(mViewGroupHeight * mChildsLayouts.get(index).startYRatio);
            int startX = (int)(mViewGroupWidth * mChildsLayouts.get(index).startXRatio);
            // The margins offset the view from the parent's top-left corner; for example,
            // startXRatio 0.5 on a 1080-wide parent gives a 540 pixel left margin. They only take
            // effect in parents whose layout honours margins.
            ViewGroup.MarginLayoutParams surfaceViewParams = new ViewGroup.MarginLayoutParams(viewWidth,viewHeight);
            surfaceViewParams.setMargins(startX, startY, 0, 0);
            mViewGroup.get().addView(mSurfaceView, surfaceViewParams);
            return mSurfaceView;
        }
        return null;
    }
    /**
     * 设置子view的布局
     */
    public void setChildViewLayouts(Map<Integer, ViewRect> layouts) {
        // The map is stored as given, so later changes to it affect later getSurfaceViewByIndex
        // calls.
        this.mChildsLayouts = layouts;
    }

}
