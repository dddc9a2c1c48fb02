/*
 * Toggles the select flag of the greet-user row whose child view was clicked, then redraws the
 * whole list through helloAdapter.
 */
package com.norvebex.wwh.activity

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.adapter.HelloAdapter
import com.norvebex.wwh.entity.HelloEntity

class MainActivityHelloItemClickListener(
    private val helloAdapter: HelloAdapter
) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<Any?, BaseViewHolder?>,
        view: View?,
        position: Int
    ) {
        // The adapter's items must be GreetUsersBean; any other type makes this cast throw.
        val bean = adapter.data[position] as HelloEntity.DataBean.GreetUsersBean
        bean.select = !bean.select
        helloAdapter.notifyDataSetChanged()
    }
}
