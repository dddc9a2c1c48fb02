/*
 * The outer adapter makes one item per page, each holding its own inner GiftAdapter on a 4-column
 * grid bound to that page's gifts. The selection lives in the outer adapter, so a tap in any
 * page's grid sets selectBean and refreshes every page. Each grid then rebinds and highlights only
 * the gift identical to selectBean.
 */
package com.norvebex.wwh.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.GiftEntity

/**
 * 礼物分页：每页是一个 4 列的礼物网格（GiftDialog 每页传入最多 8 个礼物）。
 * 所有页共用一个选中项，点选另一个礼物会替换它。
 */
class GiftViewPagerRecyclerAdapter(private val context: Context) :
    RecyclerView.Adapter<GiftViewPagerRecyclerAdapter.PageHolder>() {

    private val pages = ArrayList<List<GiftEntity.DataBean.GiftsBean>>()

    /**
     * 当前选中的礼物，未选择时为 null
     */
    var selectBean: GiftEntity.DataBean.GiftsBean? = null
        /**
         * Readable from outside, but only a tap inside a grid changes it.
         */
        private set

    fun loadData(data: List<List<GiftEntity.DataBean.GiftsBean>>) {
        // Replaces all pages; selectBean is kept, even if that gift is no longer shown.
        pages.clear()
        pages.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(LayoutInflater.from(context).inflate(R.layout.item_gift_page, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // A new manager and adapter are made on every bind, so a recycled page holder never keeps
        // another page's gifts.
        holder.grid.layoutManager = GridLayoutManager(context, 4)
        holder.grid.adapter = GiftAdapter(pages[position])
    }

    class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val grid: RecyclerView = view.findViewById(R.id.rv_gift_page)!!
    }

    class GiftHolder(view: View) : RecyclerView.ViewHolder(view) {
        val price: TextView = view.findViewById(R.id.tv_gift_price)!!
    }

    inner class GiftAdapter(private val gifts: List<GiftEntity.DataBean.GiftsBean>) :
        RecyclerView.Adapter<GiftHolder>() {

        override fun getItemCount(): Int = gifts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftHolder =
            GiftHolder(LayoutInflater.from(context).inflate(R.layout.item_gift, parent, false))

        override fun onBindViewHolder(holder: GiftHolder, position: Int) {
            val gift = gifts[position]
            holder.price.text = "${gift.gift_price}颜值币"
            // 选中的礼物用主题色背景标出
            if (gift === selectBean) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.zhu_color))
            } else {
                // Colour 0 is fully transparent; the reset is needed because holders are recycled.
                holder.itemView.setBackgroundColor(0)
            }
            holder.itemView.setOnClickListener {
                selectBean = gift
                // Refreshing the outer pager rebinds every page's grid, which clears the previous
                // highlight even on another page.
                this@GiftViewPagerRecyclerAdapter.notifyDataSetChanged()
            }
        }
    }
}
