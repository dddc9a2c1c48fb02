/*
 * A ViewPager whose swipe interception is turned off by setting isIntercept to false, and which
 * treats any exception thrown while deciding to intercept as no interception.
 */
package com.norvebex.wwh.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class MediaPreviewViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    var isIntercept: Boolean = true
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            if (isIntercept) {
                super.onInterceptTouchEvent(ev)
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }
}
