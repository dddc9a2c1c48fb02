/*
 * Converts dp to pixels with the screen density, rounding to nearest: 10 dp at density 2.75 gives
 * 28.
 */
package com.norvebex.wwh.utils

import android.content.Context

/**
 * 设备尺寸换算
 */
object DevicesUtil {

    /**
     * dp 转 px（四舍五入）
     */
    @JvmStatic
    fun dp2px(context: Context, dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }
}
