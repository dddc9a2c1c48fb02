/*
 * Shows each banner label as a tappable tile with an icon loaded by Glide from labelIcon and the
 * label name. Taps are reported through the whole item layout.
 */
package com.norvebex.wwh.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.FmBannerEntity

class FmTypeAdapter(list: ArrayList<FmBannerEntity.DataBean>?) :
    BaseAdapter<FmBannerEntity.DataBean, BaseViewHolder>(R.layout.item_fm_type, list) {
    override fun convert(helper: BaseViewHolder, item: FmBannerEntity.DataBean) {
        helper.addOnClickListener(R.id.item_type_layout)
        val tlogo = helper.getView<ImageView>(R.id.item_type_logo)
        Glide.with(mContext)
            .load(item.labelIcon)
            .into(tlogo)
        helper.setText(R.id.item_type_title, item.labelName)
    }
}
