/*
 * Lays out the guide-page images in a line and replaces the default smooth scroll with a much
 * slower one. Each smoothScrollToPosition call builds a fresh scroller aimed at the given
 * position.
 */
package com.norvebex.wwh.guidescroll

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * 引导页图片的布局：smoothScrollToPosition 时缓慢匀速滚动
 */
class ScollLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            // 每英寸用时（毫秒），越大越慢
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Returns milliseconds per pixel. At 480 dpi this is 4000 / 480 ≈ 8.3 ms, so
                // scrolling 1000 pixels takes about 8.3 seconds.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
            }
        }
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    companion object {
        private const val MILLISECONDS_PER_INCH = 4000f
    }
}
