/*
 * Shows each Occupation's professionName in an item_list_text row with one of three colour styles,
 * picked by comparing the row's adapter position with two stored positions. onList stores the
 * position that gets the selected style and onItemPosition stores the one that gets the inverted
 * style; both only set fields, so new values show once rows are bound again.
 */
package com.norvebex.wwh.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.Occupation

class OccupationTitleAdapter(list:ArrayList<Occupation>): BaseAdapter<Occupation,BaseViewHolder>(R.layout.item_list_text, list) {

    /**
     * -1 matches no adapter position, so no row is styled until a setter or direct assignment
     * changes it.
     */
    var position:Int = -1
    var itemPosition:Int = -1
    fun onList(list:Int){
        this.position = list
    }
    fun onItemPosition(list:Int){
        this.itemPosition = list
    }

    override fun convert(helper: BaseViewHolder, item: Occupation) {
        helper.addOnClickListener(R.id.tv_text_title)
        val textView: TextView = helper.getView(R.id.tv_text_title)
        // position is checked first, so if both fields hold the same row it gets the dark text on
        // a white background and not the inverted one.
        if (position == helper.adapterPosition) {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.zhu_color))
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colors_app_white))
        } else if (itemPosition == helper.adapterPosition) {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.colors_app_white))
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.zhu_color))
        } else{
            // All other rows get plain text on white.
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.app_san))
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colors_app_white))
        }
        textView.text = item.professionName
    }
}
