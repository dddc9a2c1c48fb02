/*
 * Controls the load-status panel inflated from view_load_status, which holds a progress bar and a
 * result row with a message and a button. loading switches between spinner and blank, while
 * loadResult shows the row with its text and click action.
 */
package com.norvebex.base.widget

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.norvebex.base.R

class LoadStatus(context: Context) {

    var mView: View? = null
    var mTvTxt: TextView? = null
    var mTvReset: TextView? = null
    var mProgressBar: ProgressBar? = null
    var mLlLoadResult: LinearLayout? = null

    init {
        mView = View.inflate(context, R.layout.view_load_status, null)
        mTvTxt = mView?.findViewById(R.id.tv_txt)
        mTvReset = mView?.findViewById(R.id.tv_reset)
        mProgressBar = mView?.findViewById(R.id.progress_bar)
        mLlLoadResult = mView?.findViewById(R.id.ll_load_result)
    }

    /**
     * @param loading true = 显示 progressBar，false = 隐藏 progressBar 与加载结果的布局
     */
    fun loading(loading: Boolean) {
        // Both branches hide the result row, so loading(false) leaves the panel blank.
        when (loading) {
            true -> {
                mLlLoadResult?.visibility = View.GONE
                mProgressBar?.visibility = View.VISIBLE
            }
            else -> {
                mLlLoadResult?.visibility = View.GONE
                mProgressBar?.visibility = View.GONE
            }
        }
    }

    /**
     * @param txt 加载结果提示语句
     * @param btnTxt 加载结果按钮上的文本
     * @param btnClickListener 加载结果按钮的点击事件
     */
    fun loadResult(txt: String, btnTxt: String, btnClickListener: View.OnClickListener) {
        mLlLoadResult?.visibility = View.VISIBLE
        mProgressBar?.visibility = View.GONE
        mTvTxt?.text = if (TextUtils.isEmpty(txt)) "" else txt
        mTvReset?.text = if (TextUtils.isEmpty(btnTxt)) "" else btnTxt
        // Each call replaces the button's listener, so only the latest retry action runs.
        mTvReset?.setOnClickListener(btnClickListener)
    }

}
