/*
 * Keeps one TRTCVideoLayout per user id in insertion order and rearranges them whenever a tile is
 * added or removed, the own id changes or the view is resized. arrange makes the first tile not
 * belonging to the own user full screen, falling back to the first tile, and stacks the rest as
 * third-size windows down from the top-right corner.
 */
package com.norvebex.wwh.video.videolayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.blankj.utilcode.util.SizeUtils

/**
 * 通话画面的排布：只有自己时自己铺满；有对方时第一个对方铺满，其余（含自己）为右上角的小窗，
 * 自上而下排列
 */
class TRTCVideoLayoutManager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * 自己的 userId
     */
    var mySelfUserId: String? = null
        set(value) {
            field = value
            arrange()
        }

    private val mLayouts = LinkedHashMap<String, TRTCVideoLayout>()

    /**
     * 给 userId 分配一个画面，已分配过就返回原来的；userId 为空时返回 null
     */
    fun allocCloudVideoView(userId: String?): TRTCVideoLayout? {
        if (userId.isNullOrEmpty()) return null
        // A repeated id gets its existing tile back, so only new tiles trigger a rearrange.
        mLayouts[userId]?.let { return it }
        val layout = TRTCVideoLayout(context)
        mLayouts[userId] = layout
        addView(layout)
        arrange()
        return layout
    }

    fun findCloudViewView(userId: String?): TRTCVideoLayout? {
        if (userId == null) return null
        return mLayouts[userId]
    }

    /**
     * 回收 userId 的画面
     */
    fun recyclerCloudViewView(userId: String?) {
        if (userId == null) return
        // Unknown ids return without rearranging.
        val layout = mLayouts.remove(userId) ?: return
        removeView(layout)
        arrange()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 布局过程中不改子 View 的参数，放到下一帧
        post { arrange() }
    }

    private fun arrange() {
        val big = mLayouts.entries.firstOrNull { it.key != mySelfUserId }?.value
            ?: mLayouts.values.firstOrNull()
            ?: return
        // Width and height are 0 before the first layout, so small windows arranged then are
        // zero-sized until onSizeChanged posts another pass.
        val smallWidth = width / 3
        val smallHeight = height / 3
        val margin = SizeUtils.dp2px(10f)
        var top = margin
        big.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        for (layout in mLayouts.values) {
            if (layout === big) continue
            val params = LayoutParams(smallWidth, smallHeight)
            params.gravity = Gravity.TOP or Gravity.END
            params.topMargin = top
            params.marginEnd = margin
            // Each window sits one small height plus 10dp below the previous: at height 1500 px
            // and 3x density they stack at 30, 560 and 1090 px.
            top += smallHeight + margin
            layout.layoutParams = params
            // 小窗在大画面上层
            layout.bringToFront()
        }
    }
}
