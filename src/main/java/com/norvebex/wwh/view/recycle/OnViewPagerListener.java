package com.norvebex.wwh.view.recycle;

import android.view.View;

/**
 * ViewPagerLayoutManager 的翻页回调
 */
public interface OnViewPagerListener {

    /**
     * 第一页已显示
     */
    void onInitComplete();

    /**
     * 某页移出屏幕
     */
    void onPageRelease(View view);

    /**
     * 停在某页；isBottom 为是否最后一页
     */
    void onPageSelected(int position, boolean isBottom);
}
