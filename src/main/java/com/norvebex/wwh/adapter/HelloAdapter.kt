/*
 * Shows users to greet as avatars with a selection mark driven by each item's select flag. Taps on
 * the avatar are reported as child clicks.
 */
package com.norvebex.wwh.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.HelloEntity
import com.norvebex.wwh.widget.CircleImageView

class HelloAdapter(list: ArrayList<HelloEntity.DataBean.GreetUsersBean>) :
    BaseQuickAdapter<HelloEntity.DataBean.GreetUsersBean, BaseViewHolder>(
        R.layout.item_list_hello, list
    ) {
    override fun convert(helper: BaseViewHolder, item: HelloEntity.DataBean.GreetUsersBean) {
        helper.addOnClickListener(R.id.iv_hello_head)
        val blacklistHead = helper.getView<CircleImageView>(R.id.iv_hello_head)
        Glide.with(mContext)
            .load(item.avatar)
            .into(blacklistHead)
        val iv_hello = helper.getView<ImageView>(R.id.iv_hello_select)
        // The mark is made INVISIBLE rather than GONE, so it keeps its space and rows don't shift
        // when selection toggles. Both branches set visibility, so recycled rows never keep a
        // stale mark.
        if (item.select) {
            iv_hello.visibility = View.VISIBLE
        } else {
            iv_hello.visibility = View.INVISIBLE
        }
    }
}
