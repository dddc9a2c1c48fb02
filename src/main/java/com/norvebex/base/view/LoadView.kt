/*
 * Shows a loading overlay, inflated from view_load, on top of an Activity's content frame, and can
 * enable or disable the views under it. The constructor finds the host Activity from either an
 * Activity or a Fragment, then finds the android.R.id.content frame that the overlay is added to.
 * show adds the overlay and hide removes it, then re-enables the whole content tree.
 * setViewEnabled walks that tree recursively and leaves alone any view whose id is in the filter
 * list.
 */
package com.norvebex.base.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.norvebex.base.R

class LoadView(context: Any) {

    var mView: View? = null
    var mActivity: Activity? = null
    var mContentView: FrameLayout? = null


    init {
        if (context is Activity) {
            mActivity = context
        }
        if (context is Fragment) {
            mActivity = context.activity
        }
        // The overlay is inflated with no parent, so it only appears once show adds it to the
        // content frame.
        mView = LayoutInflater.from(mActivity).inflate(R.layout.view_load,null)
        mContentView = mActivity?.window?.decorView?.findViewById(android.R.id.content)
    }

    companion object {

        fun obtain(context: Any): LoadView {
            return LoadView(context)
        }
    }

    fun show(): LoadView {
        mContentView?.addView(mView)
        return this
    }

    fun hide() {
        mContentView?.removeView(mView)
        // Passing null picks the Array overload with no filter, so every view under the content
        // frame is enabled again.
        setViewEnabled(true, null)
    }

    /**
     * 锁屏
     */
    fun setViewEnabled(isEnabled: Boolean, vararg filterViewId: Int) =
        setViewEnabled(isEnabled, filterViewId.toTypedArray())

    fun setViewEnabled(isEnabled: Boolean, filterViewId: Array<Int>?): LoadView {
        setViewEnabled(mContentView!!, isEnabled, filterViewId)
        return this
    }

    private fun setViewEnabled(
        viewGroup: ViewGroup, isEnabled: Boolean, filterViewId: Array<Int>?
    ) {
        // The range includes childCount itself; getChildAt returns null for that index, and the
        // elvis skips it.
        for (index in 0..viewGroup.childCount) {
            val childAt = viewGroup.getChildAt(index) ?: continue

            // A filtered view keeps its own state, but its children are still visited and change
            // unless their ids are also in the list.
            if (filterViewId != null) {
                if (!filterViewId.contains(childAt.id)) {
                    childAt.isEnabled = isEnabled
                }
            } else {
                childAt.isEnabled = isEnabled
            }

            if (childAt is ViewGroup) {
                setViewEnabled(childAt, isEnabled, filterViewId)
            }
        }
    }
}
