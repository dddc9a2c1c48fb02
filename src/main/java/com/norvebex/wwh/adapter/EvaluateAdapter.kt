/*
 * Shows each evaluation tag with its count, and the count's background tells zero apart from
 * non-zero.
 */
package com.norvebex.wwh.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.EvaluateEntity

class EvaluateAdapter(list: ArrayList<EvaluateEntity.DataBean>) :
    BaseAdapter<EvaluateEntity.DataBean, BaseViewHolder>(R.layout.item_list_evaluate, list) {
    override fun convert(helper: BaseViewHolder, item: EvaluateEntity.DataBean) {
        helper.addOnClickListener(R.id.item_evaluate_layout)
        val evaNum = helper.getView<TextView>(R.id.item_evaluate_num)
        evaNum.text = item.num.toString()
        // Only exactly 0 gets the hui10 background, and any other value, negative included, gets
        // zhu10.
        if (item.num == 0) {
            evaNum.setBackgroundResource(R.drawable.hui10)
        } else {
            evaNum.setBackgroundResource(R.drawable.zhu10)
        }
        helper.setText(R.id.item_evaluate_title, item.tag.toString())
    }
}
