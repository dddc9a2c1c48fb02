/*
 * Lists desired-object categories as text rows and colors a row with the accent when its
 * objectClassifyName is in the list passed to onList.
 */
package com.norvebex.wwh.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.DesiredObject

class ExpectAdapter(list: List<DesiredObject>) :
    BaseAdapter<DesiredObject, BaseViewHolder>(R.layout.item_list_activity, list) {
    /**
     * Names matched with equals against objectClassifyName. onList replaces the reference without
     * refreshing the rows.
     */
    private var expectList: ArrayList<String> = arrayListOf()

    fun onList(list: ArrayList<String>) {
        expectList = list
    }

    override fun convert(helper: BaseViewHolder, item: DesiredObject) {
        helper.addOnClickListener(R.id.tv_text_title)
        val title = helper.getView<TextView>(R.id.tv_text_title)
        if (expectList.contains(item.objectClassifyName)) {
            title.setTextColor(ContextCompat.getColor(mContext, R.color.zhu_color))
        } else {
            title.setTextColor(ContextCompat.getColor(mContext, R.color.app_san))
        }
        title.text = item.objectClassifyName
    }
}
