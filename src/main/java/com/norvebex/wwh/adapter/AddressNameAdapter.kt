/*
 * Binds each LocationCity to a text row and highlights rows whose name appears in a separately
 * supplied list of selected names.
 */
package com.norvebex.wwh.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.LocationCity

class AddressNameAdapter(list: ArrayList<LocationCity>) :
    BaseAdapter<LocationCity, BaseViewHolder>(R.layout.item_list_text, list) {
    /**
     * Selected names, unrelated to the data list given to the constructor. onList swaps the
     * reference and does not refresh, so rows already bound keep their colors until they are
     * rebound.
     */
    var list: ArrayList<String> = arrayListOf()
    fun onList(list: ArrayList<String>) {
        this.list = list
    }

    override fun convert(helper: BaseViewHolder, item: LocationCity) {
        helper.addOnClickListener(R.id.tv_text_title)
        val title = helper.getView<TextView>(R.id.tv_text_title)
        // Exact string match on locationName. Both branches set a white background, so only the
        // text color marks selection.
        if (list.contains(item.locationName)) {
            title.setTextColor(ContextCompat.getColor(mContext, R.color.zhu_color))
            title.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colors_app_white))
        } else {
            title.setTextColor(ContextCompat.getColor(mContext, R.color.app_san))
            title.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colors_app_white))
        }
        title.text = item.locationName
    }
}
