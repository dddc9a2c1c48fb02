/*
 * Base screen for the chat activities. Each instance sits in a shared activity list from onCreate
 * until onDestroy, styles the status bar white with dark icons once attached to the window, and
 * wires an optional back button to finish. It also reports resume and pause to analytics.
 */
package com.norvebex.wwh.im.activity

import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.BarUtils
import com.umeng.analytics.MobclickAgent
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.wwh.R

open class BaseActivity : AppCompatActivity() {

    private var mContentView: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContentView = findViewById<FrameLayout>(android.R.id.content)
        AddActivityUtils.getActivity().add(this)
    }

    override fun onDestroy() {
        AddActivityUtils.getActivity().remove(this)
        super.onDestroy()
    }

    /**
     * Assumes the subclass has set its layout by now, because the first child of the content frame
     * is the view that gets the status-bar-height top margin.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 添加状态栏高度的margin值
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        /** 初始化状态栏 **/
        BarUtils.setStatusBarColor(this, Color.WHITE)
        //  设置白底黑字
        BarUtils.setStatusBarLightMode(this, true)
        // 标题的返回按钮 销毁Activity
        findViewById<ImageView>(R.id.iv_back)?.let {
            it.setOnClickListener {
                finish()
            }
        }

    }


    /**
     * 设置标题名称
     */
    fun setActionTitle(title: String?) {
        findViewById<TextView>(R.id.tv_title)?.apply {
            this.text = title
        }
    }

    /**
     * While a view with id fl_destruct_image is in the hierarchy, every touch is consumed and none
     * reaches other views. The lookup happens before the removal, so the ACTION_UP that removes it
     * is consumed too, and normal dispatch resumes with the next gesture.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val imageView = findViewById<FrameLayout>(R.id.fl_destruct_image)
        if (ev?.action == MotionEvent.ACTION_UP) {
            findViewById<ViewGroup>(android.R.id.content)!!.removeView(imageView)
        }
        return if (imageView != null) true else super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
