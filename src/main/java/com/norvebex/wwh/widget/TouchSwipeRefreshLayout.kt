/*
 * Pull-to-refresh layout that stops intercepting a gesture once it turns mainly horizontal,
 * leaving it to children such as a horizontal pager. The check only runs after
 * setOnInterceptTouchEvent has installed a listener, which also loads the touch slop. The
 * listener's answer on each event decides whether the layout may intercept at all. A flag keeps
 * the horizontal decision from the first qualifying move until the next down, up or cancel.
 */
package com.norvebex.wwh.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class TouchSwipeRefreshLayout : SwipeRefreshLayout {

    /**
     * Set to true once the current gesture is judged horizontal; later moves then skip the
     * distance check.
     */
    private var mIsVpDragger = false

    private var startX = 0f
    private var startY = 0f
    private var mTouchSlop = 0


    //滑动监听
    private var mOnInterceptTouchEvent: OnInterceptTouchEvent? = null

    interface OnInterceptTouchEvent {
        fun onInterceptTouchEvent(ev: MotionEvent?): Boolean
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * 是否拦截滑动
     * @param ev MotionEvent
     * @return Boolean
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (mOnInterceptTouchEvent == null) return super.onInterceptTouchEvent(ev)
        return if (mOnInterceptTouchEvent!!.onInterceptTouchEvent(ev)) {
            val action = ev?.action
            when {
                action != null && action == MotionEvent.ACTION_DOWN -> {
                    //坐标复位
                    startY = ev.y
                    startX = ev.x
                    //未拖拽
                    mIsVpDragger = false
                }
                action != null && action == MotionEvent.ACTION_MOVE -> {
                    //如果已拖拽，则交由子控件处理
                    if (mIsVpDragger) return false
                    //获取当前触摸点坐标
                    val moveY = ev.y
                    val moveX = ev.x
                    val dx = Math.abs(moveX - startX)
                    val dy = Math.abs(moveY - startY)

                    //如果水平滑动距离大于允许滑动的最小距离
                    if (dx > mTouchSlop && dx > dy) {
                        //设置已拖动
                        mIsVpDragger = true
                        //交由子控件处理
                        return false
                    }
                }
                action != null && action == MotionEvent.ACTION_UP || action != null && action == MotionEvent.ACTION_CANCEL -> {
                    //未拖拽
                    mIsVpDragger = false
                }
            }
            // Down events also reach this call, so the base class records where the gesture
            // started.
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    fun setOnInterceptTouchEvent(onInterceptTouchEvent: OnInterceptTouchEvent) {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
        mOnInterceptTouchEvent = onInterceptTouchEvent
    }

}
