/*
 * Shows each OccupationItem's professionName in an item_list_text row and colours the one row
 * whose name equals the string last passed to onList. onList only stores the string, and convert
 * reads it when a row binds, so rows already on screen keep their old colour until they are bound
 * again.
 */
package com.norvebex.wwh.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.OccupationItem

class OccupationItemNameAdapter(list:ArrayList<OccupationItem>): BaseAdapter<OccupationItem,BaseViewHolder>(R.layout.item_list_text, list) {

    /**
     * Starts empty and is compared against professionName with plain string equality.
     */
    private var expectList = ""
    fun onList(list:String){
        this.expectList = list
    }
    override fun convert(helper: BaseViewHolder, item: OccupationItem) {
        helper.addOnClickListener(R.id.tv_text_title)
        val textView:TextView = helper.getView(R.id.tv_text_title)
        // A name that appears twice in the list lights up both rows.
        if (expectList == item.professionName) {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.zhu_color))
        } else{
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.app_san))
        }
        textView.text = item.professionName
    }
}
