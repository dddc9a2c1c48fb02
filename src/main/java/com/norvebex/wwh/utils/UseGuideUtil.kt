/*
 * Adds a GuideLayout overlay on top of an Activity's content view and forwards calls to it through
 * chainable methods. show() must run first because it creates the layout. Before that, every other
 * method does nothing and getCurrentPosition returns null. Each show() call adds a fresh layout
 * and replaces the reference to the previous one.
 */
package com.norvebex.wwh.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.BarUtils
import com.norvebex.wwh.widget.GuideLayout

class UseGuideUtil(val activity: Activity) {

    private var mGuideLayout: GuideLayout? = null

    companion object {
        fun create(activity: Activity): UseGuideUtil {
            return UseGuideUtil(activity)
        }
    }

    fun show(guideChangeListener: GuideLayout.GuideChangeListener? = null): UseGuideUtil {
        BarUtils.setStatusBarColor(activity, Color.WHITE)
        val decorView = activity.findViewById<ViewGroup>(android.R.id.content)!!
        //添加到界面上
        mGuideLayout = GuideLayout(activity)
        // Added as the last child of android.R.id.content, so it is drawn above the existing
        // screen.
        decorView.addView(mGuideLayout)
        mGuideLayout?.setGuideChangeListener(guideChangeListener)
        return this
    }

    fun setOnClickListener(onClick: View.OnClickListener): UseGuideUtil {
        mGuideLayout?.setOnClickListener(onClick)
        return this
    }

    fun setVisibility(visibility: Int) {
        mGuideLayout?.visibility = visibility
    }

    fun next(): UseGuideUtil {
        mGuideLayout?.next()
        return this
    }

    fun getCurrentPosition(): Int? {
        // Null until show() has created the layout.
        return mGuideLayout?.currentPosition
    }

    fun setCurrentPosition(currentPosition: Int): UseGuideUtil {
        mGuideLayout?.currentPosition = currentPosition
        return this
    }

}
