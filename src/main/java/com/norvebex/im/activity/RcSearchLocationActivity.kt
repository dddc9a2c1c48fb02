/*
 * Extends the library's location search screen to give it a white status bar with dark icons, and
 * opens it for a result so the chosen place returns to the calling activity.
 */
package com.norvebex.im.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import com.blankj.utilcode.util.BarUtils
import io.rong.imkit.plugin.location.SearchLocationActivity

class RcSearchLocationActivity : SearchLocationActivity() {
    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, RcSearchLocationActivity::class.java)
            // Request code 1 identifies this search when the result comes back to the caller's
            // onActivityResult.
            activity.startActivityForResult(intent, 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The top margin matches the status bar height so the search content starts below the
        // white bar.
        BarUtils.addMarginTopEqualStatusBarHeight((findViewById<ViewGroup>(android.R.id.content))!!.getChildAt(0))
        BarUtils.setStatusBarColor(this, Color.WHITE)
        BarUtils.setStatusBarLightMode(this, true)
    }
}
