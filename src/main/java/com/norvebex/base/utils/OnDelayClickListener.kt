/*
 * Drops clicks that arrive less than delayTime milliseconds after the last accepted click and
 * passes the rest to onDelayClick.
 */
package com.norvebex.base.utils

import android.view.View

/**
 * 延迟点击
 */
abstract class OnDelayClickListener(var delayTime: Long = 500) :
        View.OnClickListener {
    final override fun onClick(view: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - currentClickTime < delayTime) {
            // 快速双击
            return
        }
        currentClickTime = currentTimeMillis
        onDelayClick(view)
    }

    /**
     * 具体的点击处理
     */
    abstract fun onDelayClick(view: View)

    companion object {
        // Shared by all instances, so a click accepted on any listener blocks the others too. With
        // a 500 ms delay, clicks at 1000 and 1300 ms keep only the first.
        var currentClickTime: Long = 0
    }
}
