/*
 * Binds each album photo to an item_album row and shows a selected or unselected box depending on
 * whether isFee is 1. Taps on the whole row are reported as child clicks.
 */
package com.norvebex.wwh.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.UserEntity

/**
 * 设置照片 adapter
 */
class SettingEnvelopesAdapter(mData: ArrayList<UserEntity.DataBean.AlbumsBean>) :
        BaseAdapter<UserEntity.DataBean.AlbumsBean, BaseViewHolder>(R.layout.item_album, mData) {

    override fun convert(helper: BaseViewHolder, item: UserEntity.DataBean.AlbumsBean) {
        helper.addOnClickListener(R.id.item_album_layout)
        val img: ImageView = helper.getView(R.id.item_album_img)!!
        val box: ImageView = helper.getView(R.id.item_album_box)!!
        Glide.with(mContext).load(item.image).into(img)
        // run just executes its block, so this is a plain if/else: isFee 1 loads the selected
        // drawable and any other value loads the unselected one.
        if (item.isFee == 1) run {
            Glide.with(mContext).load(R.drawable.btn_selected).into(box)
        } else {
            Glide.with(mContext).load(R.drawable.btn_unselected).into(box)
        }
    }
}
