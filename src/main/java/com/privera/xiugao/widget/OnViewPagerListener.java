/*
 * Pager callbacks for setup done, page release and page selection.
 */
package com.privera.xiugao.widget;

public interface OnViewPagerListener {

    /**
     * 初始化完成
     */
    void onInitComplete();

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
