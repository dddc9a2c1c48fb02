/*
 * Binds each recharge option to an item_list_recharge row, showing the price with a ￥ prefix, the
 * gold count with a 个 suffix, and, when originalPrice is above zero, the original price struck
 * through. Taps on the price view are registered as child clicks.
 */
package com.norvebex.wwh.adapter

import android.graphics.Paint
import android.widget.TextView
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.RechargeEntity

class RechargeAdapter(mData: ArrayList<RechargeEntity.DataBean>) :
        BaseAdapter<RechargeEntity.DataBean, BaseViewHolder>(R.layout.item_list_recharge, mData) {

    override fun convert(helper: BaseViewHolder, item: RechargeEntity.DataBean) {
        helper.addOnClickListener(R.id.item_recharge_price)
        helper.setText(R.id.item_recharge_price, "￥" + item.price)
        // A goldNum of 100 becomes "100个".
        helper.setText(R.id.item_recharge_num, item.goldNum.toString() + "个")
        if (item.originalPrice > 0) {
            val temperture: TextView = helper.getView(R.id.item_recharge_original_price)
            // Assigning flags replaces all paint flags with the strike-through flag alone, which
            // is why anti-aliasing is switched back on next.
            temperture.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            temperture.paint.isAntiAlias = true
            temperture.text = item.originalPrice.toString()
            temperture.visibility = View.VISIBLE

        }
    }
}
