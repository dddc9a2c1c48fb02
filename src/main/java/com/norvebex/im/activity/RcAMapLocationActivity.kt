/*
 * Extends the library's map location picker to give it a white status bar with dark icons, and
 * sends its search icon to RcSearchLocationActivity.
 */
package com.norvebex.im.activity

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.BarUtils
import io.rong.callkit.R
import io.rong.imkit.plugin.location.AMapLocationActivity

class RcAMapLocationActivity : AMapLocationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The color is set before super.onCreate so it is already in place while the base screen
        // builds its layout.
        BarUtils.setStatusBarColor(this, Color.WHITE)
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.rc_search)!!.setOnClickListener {
            RcSearchLocationActivity.start(this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A top margin equal to the status bar height keeps the map content below the white bar
        // instead of behind it.
        BarUtils.addMarginTopEqualStatusBarHeight((findViewById<ViewGroup>(android.R.id.content))!!.getChildAt(0))
        BarUtils.setStatusBarColor(this, Color.WHITE)
        BarUtils.setStatusBarLightMode(this, true)
    }
}
