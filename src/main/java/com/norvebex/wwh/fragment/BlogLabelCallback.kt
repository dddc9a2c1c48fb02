/*
 * Stops FMFragment's loading indicator on either outcome. On success it marks the load done and
 * hands the labels and banners to fillData. On error it marks the load failed and shows a retry
 * that calls loadDataStart.
 */
package com.norvebex.wwh.fragment

import android.view.View
import com.lzy.okgo.model.Response
import com.norvebex.base.http.NetBack
import com.norvebex.wwh.entity.ELabelBlog

/**
 * 节目标签和轮播图：成功后填充 FMFragment 的标签页，失败时显示重试
 */
class BlogLabelCallback(val fragment: FMFragment) : NetBack<ELabelBlog>() {
    override fun onSuccess(data: ELabelBlog, json: String?) {
        fragment.mBaseView?.loading(false)
        fragment.setLoadStatusSuccess()
        fragment.fillData(data)
    }

    override fun onError(response: Response<String>?, e: Exception?) {
        fragment.mBaseView?.loading(false)
        fragment.setLoadStatusFail()
        fragment.mBaseView?.loadFail(View.OnClickListener { fragment.loadDataStart() })
    }
}
