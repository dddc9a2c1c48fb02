/*
 * Extends the library's map preview screen so it gets a white status bar with dark icons below
 * which its content sits, and adds a starter that passes a chat message's location content.
 */
package com.norvebex.im.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.view.ViewGroup
import com.blankj.utilcode.util.BarUtils
import io.rong.imkit.model.UIMessage
import io.rong.imkit.plugin.location.AMapPreviewActivity

class RcAMapPreviewActivity : AMapPreviewActivity() {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BarUtils.addMarginTopEqualStatusBarHeight((findViewById<ViewGroup>(android.R.id.content))!!.getChildAt(0))
        BarUtils.setStatusBarColor(this, Color.WHITE)
        BarUtils.setStatusBarLightMode(this, true)
    }

    companion object {
        /**
         * message.content must be Parcelable or the cast throws ClassCastException;
         * FLAG_ACTIVITY_NEW_TASK allows the starting context to be something other than an
         * activity.
         */
        fun start(context: Context, message: UIMessage) {
            val intent = Intent(context, RcAMapPreviewActivity::class.java)
            intent.putExtra("location", message.content as Parcelable)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
