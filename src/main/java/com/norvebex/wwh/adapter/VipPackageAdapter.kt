/*
 * Binds membership package rows to a list, splitting each package's price description into an
 * amount and a unit and styling each row by its position. The caller records the chosen row
 * through onItemPosition, and convert compares that index with each holder's adapter position
 * while binding. A match gets the selected background; other rows get their numbered back image
 * and the plain background. Only positions 0 to 3 are styled, so any later row keeps whatever its
 * recycled view last showed.
 */
package com.norvebex.wwh.adapter

import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.VipPackageEntity

import java.util.ArrayList

class VipPackageAdapter(list: ArrayList<VipPackageEntity.DataBean.VipPackageBean>) :
    BaseAdapter<VipPackageEntity.DataBean.VipPackageBean, BaseViewHolder>(
        R.layout.item_list_vip_package, list
    ) {


    /**
     * 点击item选择月份
     */
    var itemPosition: Int = 0

    /**
     * This only stores the index and requests no redraw, so the new highlight appears only once
     * the rows are bound again.
     */
    fun onItemPosition(itemPosition: Int) {
        this.itemPosition = itemPosition
    }

    override fun convert(helper: BaseViewHolder, item: VipPackageEntity.DataBean.VipPackageBean) {

        // Registers the whole row layout as a child-click target, so taps on it reach the
        // adapter's child click listener rather than the item click listener.
        helper.addOnClickListener(R.id.ll_vip_package_layout)
        helper.setText(R.id.tv_vip_package_title, item.name)
        helper.setText(R.id.tv_vip_package_tips, item.discount)



        // Without "元", money is the whole describe text and time is empty. Example:
        // "30元/月" gives money "30".
        val money = item.describe?.substringBefore("元")//得到格式为 元/月的数据

        // When describe is null, the safe call skips the substring and money!! is never evaluated.
        // Otherwise time is the rest of the text from "元" on, so "30元/月" gives "元/月".
        val time = item.describe?.substring(money!!.length)//得到格式为  元/月的数据，取元之后的

        helper.setText(R.id.tv_vip_package_money, money)
        helper.setText(R.id.tv_vip_package_time, time)


        val layout: RelativeLayout = helper.getView(R.id.ll_vip_package_layout)
        val back: ImageView = helper.getView(R.id.iv_vip_package_back)

        // The selected row only swaps in the _eabc9d background; the back image is not loaded in
        // this branch.
        if (itemPosition == helper.adapterPosition) {
            when(helper.adapterPosition) {
                0 -> {
                    layout.setBackgroundResource(R.drawable.px20_fadcb1_eabc9d)
                }
                1 -> {
                    layout.setBackgroundResource(R.drawable.px20_f5bba9_eabc9d)
                }
                2 -> {
                    layout.setBackgroundResource(R.drawable.px20_bfc4e2_eabc9d)
                }
                3 -> {
                    layout.setBackgroundResource(R.drawable.px20_cccccc_eabc9d)
                }

            }

        } else {
            // Unselected rows load the back image that matches their index and the matching _bai
            // background.
            when(helper.adapterPosition) {
                0 -> {
                    Glide.with(mContext).load(R.drawable.vip_back1).into(back)
                    layout.setBackgroundResource(R.drawable.px20_fadcb1_bai)
                }
                1 -> {
                    Glide.with(mContext).load(R.drawable.vip_back2).into(back)
                    layout.setBackgroundResource(R.drawable.px20_f5bba9_bai)
                }
                2 -> {
                    Glide.with(mContext).load(R.drawable.vip_back3).into(back)
                    layout.setBackgroundResource(R.drawable.px20_bfc4e2_bai)
                }
                3 -> {
                    Glide.with(mContext).load(R.drawable.vip_back4).into(back)
                    layout.setBackgroundResource(R.drawable.px20_cccccc_bai)
                }


            }

        }


    }
}
