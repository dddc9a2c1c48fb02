/*
 * Binds blocked users to rows with avatar, nickname and at most one status badge. Taps on the
 * avatar and on the delete control are reported as child clicks.
 */
package com.norvebex.wwh.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.BlacklistEntity

class BlacklistAdapter(list: ArrayList<BlacklistEntity.DataBean.ListBean>) :
    BaseQuickAdapter<BlacklistEntity.DataBean.ListBean, BaseViewHolder>(
        R.layout.item_list_blacklist, list
    ) {
    override fun convert(helper: BaseViewHolder, item: BlacklistEntity.DataBean.ListBean) {
        helper.addOnClickListener(R.id.iv_blacklist_head)
        helper.addOnClickListener(R.id.item_blacklist_delete)
        val blacklistHead = helper.getView<ImageView>(R.id.iv_blacklist_head)
        Glide.with(mContext)
            .load(item.avatar)
            .into(blacklistHead)
        helper.setText(R.id.item_blacklist_name, item.nickname)
        val iconView = helper.getView<ImageView>(R.id.item_blacklist_type)
        // Branches are taken in order, so VIP outranks goddess, which outranks real-person. A user
        // with vip = 1 and real = 1 shows only the VIP badge.
        when {
            item.vip  == 1 -> {
                iconView.visibility = View.VISIBLE
                Glide.with(mContext)
                    .load(R.drawable.me_vip)
                    .into(iconView)
            }
            item.goddess == 1 -> {
                iconView.visibility = View.VISIBLE
                Glide.with(mContext)
                    .load(R.drawable.home_goddess)
                    .into(iconView)
            }
            item.real == 1 -> {
                iconView.visibility = View.VISIBLE
                Glide.with(mContext)
                    .load(R.drawable.home_real_person)
                    .into(iconView)
            }
            else -> iconView.visibility = View.GONE
        }
    }
}
