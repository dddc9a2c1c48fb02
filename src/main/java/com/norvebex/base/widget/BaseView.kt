/*
 * Builds a page frame from view_base with header, body and footer slots; the body holds both the
 * caller's content and a LoadStatus panel. Only one of those two is visible at a time. Callers
 * fill the slots through setHeader, setBody and setFoot, passing either a layout id or a ready
 * view. They then call loading and loadFail to switch the body between the content, a spinner and
 * a retry row. initView has to be called after construction for the back button to work.
 */
package com.norvebex.base.widget

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.norvebex.base.R

class BaseView(val context: Context) {

    var mView: View? = null
    var mLoadStatus: LoadStatus? = null
    var mFlHeader: FrameLayout? = null
    var mFlBody: FrameLayout? = null
    var mFlBodyContent: FrameLayout? = null
    var mFlBodyLoadStatus: FrameLayout? = null
    var mFlFoot: FrameLayout? = null
    var mIvBack: ImageView? = null
    var mTvTitle: TextView? = null

    init {
        // The root is inflated with no parent, so the caller must attach mView to a window or
        // container itself.
        mView = View.inflate(context, R.layout.view_base, null)
        mLoadStatus = LoadStatus(context)
        mFlHeader = mView?.findViewById(R.id.fl_header)
        mFlBody = mView?.findViewById(R.id.fl_body)
        mFlBodyContent = mView?.findViewById(R.id.fl_body_content)
        mFlBodyLoadStatus = mView?.findViewById(R.id.fl_body_load_status)
        mFlFoot = mView?.findViewById(R.id.fl_foot)
        mIvBack = mView?.findViewById(R.id.iv_back)
        mTvTitle = mView?.findViewById(R.id.tv_title)
        // The status panel is attached once here; later calls only switch the visibility of the
        // two body frames.
        mFlBodyLoadStatus?.addView(mLoadStatus?.mView)
    }

    /**
     * 创建后调用初始化内部布局方法
     */
    fun initView() {
        mIvBack?.setOnClickListener {
            // The back button only finishes the host when the context is an Activity; for any
            // other context the click does nothing.
            if (context is Activity) context.finish()
        }
    }

    /**
     * 设置标题栏的名称
     */
    fun setActionTitle(name: String) {
        mTvTitle?.text = name
    }

    /**
     * 加载状态
     */
    fun loading(loading: Boolean) {
        // Example: loading(true) hides the content and shows the spinner, while loading(false)
        // shows the content and hides both the spinner and the result row.
        loadView(loading)
        mLoadStatus?.loading(loading)
    }

    /**
     * 加载结果
     * @param onButtonClickListener 显示加载页并且 loading = true，在点击事件回调中处理自己的业务逻辑
     */
    fun loadFail(onButtonClickListener: View.OnClickListener) {
        // The order matters: loading(false) hides the spinner, then loadView(true) shows the
        // status frame again, so only the result row that loadResult makes visible remains.
        loading(false)
        loadView(true)
        mLoadStatus?.loadResult("加载失败", "点击重试") {
            // On retry the spinner shows before the caller's listener runs, and it stays until
            // loading(false) or loadFail is called.
            loading(true)
            onButtonClickListener.onClick(it)
        }
    }

    private fun loadView(show: Boolean) {
        when (show) {
            true -> {
                mFlBodyContent?.visibility = View.GONE
                mFlBodyLoadStatus?.visibility = View.VISIBLE
            }
            else -> {
                mFlBodyContent?.visibility = View.VISIBLE
                mFlBodyLoadStatus?.visibility = View.GONE
            }
        }
    }

    /**
     * 设置头部内容
     */
    fun setHeader(@LayoutRes layoutRes: Int) {
        mFlHeader?.removeAllViews()
        // Clearing first means each call replaces the slot rather than stacking views; -1 leaves
        // the header empty.
        if (layoutRes == -1) return
        mFlHeader?.addView(inflateView(layoutRes))
    }

    /**
     * 设置头部内容
     */
    fun setHeader(view: View?) {
        mFlHeader?.removeAllViews()
        // A null view leaves the header empty.
        if (view == null) return
        mFlHeader?.addView(view)
    }

    /**
     * 设置主体内容
     */
    fun setBody(@LayoutRes layoutRes: Int) {
        mFlBodyContent?.removeAllViews()
        if (layoutRes == -1) return
        mFlBodyContent?.addView(inflateView(layoutRes))
    }

    /**
     * 设置主体内容
     */
    fun setBody(view: View?) {
        mFlBodyContent?.removeAllViews()
        if (view == null) return
        mFlBodyContent?.addView(view)
    }

    /**
     * 设置尾部内容
     */
    fun setFoot(@LayoutRes layoutRes: Int) {
        mFlFoot?.removeAllViews()
        if (layoutRes == -1) return
        mFlFoot?.addView(inflateView(layoutRes))
    }

    /**
     * 设置尾部内容
     */
    fun setFoot(view: View?) {
        mFlFoot?.removeAllViews()
        if (view == null) return
        mFlFoot?.addView(view)
    }

    /**
     * 渲染页面
     */
    fun inflateView(@LayoutRes layoutRes: Int): View {
        // Because there is no parent, the root's layout_ attributes are dropped, and the slot's
        // default layout params apply when it is added.
        return View.inflate(context, layoutRes, null)
    }


}
