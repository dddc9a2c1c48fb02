/*
 * Base for activities that sends clicks to one widgetClick hook and keeps each instance in a
 * shared activity list from onCreate to onDestroy. It also reports resume and pause to the
 * analytics agent. Subclasses attach their listeners in setListener, which runs after the activity
 * has been added to the list.
 */
package com.norvebex.wwh.base

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.base.utils.OnDelayClickListener

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {


    /**
     * 点击事件
     * View view 点击的控件
     */
    open fun widgetClick(v: View) {}

    /**
     * 初始化监听器
     */
    open fun setListener() {}

    /**
     * Subclasses can attach this instead of the activity itself. It ends in the same widgetClick,
     * and any delay handling is left to OnDelayClickListener.
     */
    val mOnDelayClickListener: OnDelayClickListener = object : OnDelayClickListener() {
        override fun onDelayClick(view: View) {
            widgetClick(view)
        }
    }

    override fun onClick(v: View) {

        widgetClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AddActivityUtils.getActivity().add(this)
        setListener()
    }

    /**
     * 显示提示文字，为空时不显示
     *
     * @param msg 提示文字
     */


    protected fun showToast(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg)
        }
    }

    /**
     * 设置文字颜色
     *
     * @param textView 控件
     *
     * @param color    颜色
     */
    fun setColor(textView: TextView, color: Int) {
        // color must be a colour resource id, not an ARGB value; it is resolved through this
        // activity's context.
        textView.setTextColor(ContextCompat.getColor(this, color))
    }


    override fun onDestroy() {
        super.onDestroy()
        AddActivityUtils.getActivity().remove(this)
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
