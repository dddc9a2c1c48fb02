/*
 * Shows each UserInfoLocation as a text row with three looks: one focused position, a set of
 * marked positions, and the rest. State is set through onList and onItemPosition and is read by
 * adapter position in convert.
 */
package com.norvebex.wwh.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.UserInfoLocation

class AddressTitleAdapter(list: ArrayList<UserInfoLocation>) :
    BaseAdapter<UserInfoLocation, BaseViewHolder>(R.layout.item_list_text, list) {
    /**
     * Row positions, not names. They are compared with helper.adapterPosition, so they go stale if
     * items are inserted or removed.
     */
    var list: ArrayList<Int> = arrayListOf()
    /**
     * Starts at -1, which no bound row normally has, so no row is focused until onItemPosition is
     * called.
     */
    var itemPosition: Int = -1
    fun onList(list: ArrayList<Int>) {
        this.list = list
    }

    fun onItemPosition(list: Int) {
        this.itemPosition = list
    }

    override fun convert(helper: BaseViewHolder, item: UserInfoLocation) {
        helper.addOnClickListener(R.id.tv_text_title)
        val title = helper.getView<TextView>(R.id.tv_text_title)
        // The focus check comes first and wins. For example, with itemPosition 2 and list [2, 5],
        // row 2 gets white text on the accent color and row 5 gets accent text on white.
        if (itemPosition == helper.adapterPosition) {
            title.setTextColor(ContextCompat.getColor(mContext, R.color.colors_app_white))
            title.setBackgroundColor(ContextCompat.getColor(mContext, R.color.zhu_color))
        } else if (list.contains(helper.adapterPosition)) {
            title.setTextColor(ContextCompat.getColor(mContext, R.color.zhu_color))
            title.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colors_app_white))
        } else {
            title.setTextColor(ContextCompat.getColor(mContext, R.color.app_san))
            title.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colors_app_white))
        }
        title.text = item.locationName
    }
}
