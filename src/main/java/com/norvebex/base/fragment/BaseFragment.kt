/*
 * Base fragment that builds its view once from the layout id in createView, wrapped in the
 * BaseView made in onCreate, and reuses that view when the fragment's view is recreated.
 * initialize runs once per instance after the activity is created. loadDataStart runs on each
 * resume until the subclass marks the load a success with setLoadStatusSuccess.
 */
package com.norvebex.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.norvebex.base.widget.BaseView

abstract class BaseFragment : Fragment() {
    var mView: View? = null
    var mBaseView: BaseView? = null
    private var LOAD_STATUS_DEFAULT = 0;  // 默认状态
    private var LOAD_STATUS_SUCCESS = 1;  //加载成功
    private var LOAD_STATUS_FAIL = 2; // 加载失败
    var mLoadStatus: Int = LOAD_STATUS_DEFAULT;
    /**
     * 防止 initialize 被多次调用
     */
    private var isInitialize = false;

    /**
     * 重写此方法，在父类中初始化视图
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBaseView = BaseView(requireContext())
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Caching mView means a fragment returning from the back stack gets the same view instance
        // back and skips createView.
        if (mView == null) {
            mBaseView?.setBody(createView())
            mView = mBaseView?.mView
        }
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!isInitialize) {
            initialize()
            isInitialize = true
        }
    }

    override fun onResume() {
        super.onResume()
        // For example, a load that ends with setLoadStatusFail leaves status 2, so the next resume
        // retries. After setLoadStatusSuccess sets status 1, later resumes do nothing.
        if (mLoadStatus == LOAD_STATUS_DEFAULT) {
            loadDataStart()
        } else if (mLoadStatus == LOAD_STATUS_SUCCESS) {

        } else if (mLoadStatus == LOAD_STATUS_FAIL) {
            loadDataStart();
        }
    }

    /**
     * @return 数据是否加载成功
     */
    fun isLoadDateSuccess(): Boolean {
        return mLoadStatus == LOAD_STATUS_SUCCESS;

    }

    /**
     * 设置加载成功状态
     */
    fun setLoadStatusSuccess() {
        mLoadStatus = LOAD_STATUS_SUCCESS;
    }

    /**
     * 设置加载失败状态
     */
    fun setLoadStatusFail() {
        mLoadStatus = LOAD_STATUS_FAIL;
    }

    /**
     * 设置默认加载状态
     */
    fun setLoadStatusDefault() {
        mLoadStatus = LOAD_STATUS_DEFAULT;

    }

    /**
     * 创建视图
     */
    abstract fun createView(): Int

    /**
     * 初始化UI与数据,子类在此进行控件之间的数据处理;
     */
    open fun initialize() {}

    /**
     * 在此处调用接口加载数据
     */
    open fun loadDataStart() {}


}
