/*
 * Overlays an inflated layout on the activity's content frame as a dialog-like view with a tinted
 * background. The constructor inflates the layout and looks up the content frame. show adds the
 * view and fades it in over 500 ms. hide fades it out over 250 ms and removes it from the frame
 * only when that animation ends. The same view instance is reused across every show and hide call.
 */
package com.norvebex.base.utils

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout

import com.blankj.utilcode.util.BarUtils
import com.norvebex.base.R

/**
 * Describe: 弹窗效果工具类
 */
class DialogUtil(
    activity: Activity,
    res: Int
) {
    private var mActivity: Activity = activity
    private var mLayoutRes: Int = res
    private var mView: View?
    private val mEndAnimationListener: Animation.AnimationListener
    var mContentLayout: FrameLayout?

    init {
        val inflater = LayoutInflater.from(mActivity)
        mView = inflater.inflate(mLayoutRes, null)
        mView?.setBackgroundResource(R.color._80000000)
        mContentLayout = mActivity?.findViewById<View>(android.R.id.content) as FrameLayout?
        mEndAnimationListener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            // Removal waits for the fade-out to end so the animation stays visible. hide itself
            // never removes the view.
            override fun onAnimationEnd(animation: Animation) {
                mContentLayout?.removeView(mView)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        }
    }

    val view: View?
        @JvmName("view") get() = mView

    fun getView(): View? {
        return mView
    }

    fun setBackgroundColor(resid: Int): DialogUtil {
        mView?.setBackgroundResource(resid)
        return this
    }

    fun show(isHideVisibleStatus: Boolean = true): DialogUtil {
        if (isHideVisibleStatus) {
            BarUtils.setStatusBarColor(mActivity, Color.TRANSPARENT)
        }
        // Removing first keeps a repeated show from adding a view that already has a parent, which
        // addView rejects with an exception.
        mContentLayout?.removeView(mView)
        mContentLayout?.addView(mView)

        val animation = AlphaAnimation(0f, 1f)
        animation.fillAfter = true
        animation.duration = 500
        mView?.startAnimation(animation)
        return this
    }


    fun hide(statusBarColor: Int = -1) {
        val animation = AlphaAnimation(1f, 0f)
        animation.fillAfter = true
        animation.duration = 250
        animation.setAnimationListener(mEndAnimationListener)
        mView?.startAnimation(animation)
        // The value -100 leaves the status bar untouched. Any other value, including the default
        // -1, is applied as the status bar color.
        if (statusBarColor != -100) {
            BarUtils.setStatusBarColor(mActivity, statusBarColor)
        }
    }

    companion object {
        fun obtain(activity: Activity, res: Int): DialogUtil {
            return DialogUtil(activity, res)
        }
    }
}
