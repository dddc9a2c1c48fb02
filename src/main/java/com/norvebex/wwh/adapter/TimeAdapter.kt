/*
 * Shows each string in the list as a row's title text and reports taps on it as child clicks.
 */
package com.norvebex.wwh.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R

class TimeAdapter(mData: ArrayList<String>) : BaseAdapter<String, BaseViewHolder>(R.layout.item_list_text,mData){

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.addOnClickListener(R.id.tv_text_title)
        helper.setText(R.id.tv_text_title, item)
    }
}
