/*
 * Shows a grid of picked images for a post, where each item is an image location loaded with
 * Glide, except the literal "Add", which shows the add-image drawable. The image and its clean
 * button are both child-click targets, so the listener can tell adding or opening an image apart
 * from removing it.
 */
package com.norvebex.wwh.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R

class ReleaseDynamicAddImageAdapter(mData: ArrayList<String>) :
        BaseAdapter<String, BaseViewHolder>(R.layout.item_list_release_dynamic_img_add, mData) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.addOnClickListener(R.id.imageView)
        helper.addOnClickListener(R.id.image_clean)
        val imageView: ImageView = helper.getView(R.id.imageView)
        val image_clean: ImageView = helper.getView(R.id.image_clean)
        // The "Add" entry never shows the clean button, so only real images can be removed through
        // it.
        if (item == "Add") {
            imageView.setImageResource(R.drawable.find_add_img)
            image_clean.visibility = View.GONE
        } else {
            Glide.with(mContext).load(item).into(imageView)
            image_clean.visibility = View.VISIBLE
        }
    }
}
