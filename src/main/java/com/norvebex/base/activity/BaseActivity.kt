/*
 * Base screen for the app. onCreate adds the activity to AddActivityUtils.activity, wraps the
 * layout id from createView in a BaseView, sets that as content and then calls setListener, so
 * views exist when listeners are attached. Plain clicks and the debounced mOnDelayClickListener
 * both route to widgetClick for subclasses, and resume and pause are reported to MobclickAgent.
 */
package com.norvebex.base.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.norvebex.base.R
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.widget.BaseView

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    var mBaseView: BaseView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AddActivityUtils.activity.add(this)
        mBaseView = BaseView(this)
        mBaseView?.setBody(createView());
        setContentView(mBaseView?.mView)
        setListener();
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Pushes the first child of the content frame down by the status bar height, so the layout
        // is not drawn under the white, light-mode status bar set next.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        BarUtils.setStatusBarColor(this, Color.WHITE)
        BarUtils.setStatusBarLightMode(this, true)
        // Any layout with a view of id iv_back gets a back button that finishes the activity;
        // layouts without it are left alone.
        val view = this?.findViewById<ImageView>(R.id.iv_back)
        view?.setOnClickListener {
            finish()
        }

    }
    private var toast: Toast? = null

    /**
     * 防止连点的点击监听器
     */
    val mOnDelayClickListener: OnDelayClickListener = object : OnDelayClickListener() {
        override fun onDelayClick(v: View) {
            widgetClick(v)
        }
    }

    /**
     * 创建视图
     */
    abstract fun createView(): Int

    open fun setListener() {
    }

    open fun widgetClick(v: View) {}
    protected fun showToast(msg: String) {
        if (!TextUtils.isEmpty(msg)) {

            ToastUtils.showShort(msg)
        }
    }

    override fun onClick(v: View) {
        widgetClick(v)
    }

    /**
     * 设置字体颜色
     *
     * @param textView TextView
     * @param color    颜色
     */
    fun setColoor(textView: TextView, color: Int) {
        textView.setTextColor(ContextCompat.getColor(this, color))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the add in onCreate, so the list does not keep destroyed activities.
        AddActivityUtils.activity.remove(this)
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
