/*
 * Shows a dropdown popup with two lists: provinces, and the cities of the chosen province. The
 * address tree is loaded from the network the first time it is needed. `show` either fetches the
 * tree through `getData`, which stores it in `eAddress` and then calls `firstShow`, or it rebuilds
 * the rows or simply reshows them. Each province row holds the city adapter, so clicking a
 * province refills the city list. Selection state lives only in the `isSelect` flags of the
 * address beans, which the rows share, and the dismiss button passes the first selected city to
 * the listener.
 */
package com.norvebex.wwh.widget

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.BaseRA
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.EAddress

class AddressSelectPopup(context: Context) {

    private var mView: View? = null
    private var mAnchor: View? = null
    private var mPopupWindow: PopupWindow
    private var mOnSelectListener: OnSelectListener? = null

    val context: Context

    private var mBaseRAProvince: BaseRA
    private var mBaseRACity: BaseRA

    internal var eAddress: EAddress? = null

    init {
        this.context = context
        val inflate = LayoutInflater.from(context)
        mView = inflate.inflate(R.layout.dialog_address, null)
        mPopupWindow = PopupWindow()
        mPopupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        mPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Outside-touchable together with focusable lets a tap outside the popup close it.
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.isFocusable = true
        mPopupWindow.contentView = mView
        val rvProvince = mView?.findViewById<RecyclerView>(R.id.rv_dialog_address_province)
        val rvCity = mView?.findViewById<RecyclerView>(R.id.rv_dialog_address_city)
        val tvClean = mView?.findViewById<TextView>(R.id.tv_address_clean)
        val tvDismiss = mView?.findViewById<TextView>(R.id.tv_address_dismiss)
        rvProvince?.layoutManager = GridLayoutManager(this.context, 1)
        rvCity?.layoutManager = GridLayoutManager(this.context, 1)
        mBaseRAProvince = BaseRA()
        mBaseRACity = BaseRA()
        rvProvince?.adapter = mBaseRAProvince
        rvCity?.adapter = mBaseRACity

        // Clears the flags on the beans in both lists but keeps the rows, so a cleared popup shows
        // nothing selected when it is reopened.
        tvClean?.setOnClickListener {
            mBaseRAProvince.data.forEach { t -> (t.itemProvider.data as EAddress.DataBean).isSelect = false }
            mBaseRACity.data.forEach { t -> (t.itemProvider.data as EAddress.DataBean.ChildBean).isSelect = false }
            mBaseRAProvince?.notifyDataSetChanged()
            mBaseRACity?.notifyDataSetChanged()
        }

        // Only the first selected city in the visible city list is reported; if none is selected,
        // the listener is skipped but the popup still closes.
        tvDismiss?.setOnClickListener {
            for (t in mBaseRACity.data) {
                val data = t.itemProvider.data as EAddress.DataBean.ChildBean
                if (!data.isSelect) continue
                mOnSelectListener?.onSelect(data)
                break
            }
            mPopupWindow.dismiss()
        }
    }

    fun setOnDismissListener(onDismissListener: PopupWindow.OnDismissListener) {
        mPopupWindow.setOnDismissListener(onDismissListener)
    }

    /**
     * Three cases: with no data yet it fetches, and the popup appears later from the network
     * callback; with data but no province rows it rebuilds them; otherwise it reshows the existing
     * rows with their selections. Returns this for chaining.
     */
    fun show(anchor: View, type: String): AddressSelectPopup {
        mAnchor = anchor
        if (eAddress == null) this.getData(type)
        else if (mBaseRAProvince.data.isEmpty()) this.firstShow(type)
        else mPopupWindow.showAsDropDown(mAnchor)
        return this
    }

    /**
     * Requires `eAddress` to be set. It clears both lists first so that repeated calls do not
     * duplicate rows.
     */
    internal fun firstShow(type: String) {
        mBaseRAProvince.data.clear()
        mBaseRACity.data.clear()
        mBaseRACity.notifyDataSetChanged()
        val list = ArrayList<BaseRA.ItemBuilder>()
        eAddress!!.data.forEach {
            it._child.forEach{city->
                if (city.locationId==-1) {
                    city.isSelect=true
                    mBaseRACity.setNewData(arrayListOf(BaseRA.ItemBuilder.build(ItemCity(city))))
                }
            }
            list.add(BaseRA.ItemBuilder.build(ItemProvince(it, mBaseRACity)))
        }
        mBaseRAProvince.setNewData(list)
        mPopupWindow.showAsDropDown(mAnchor)
    }

    /**
     * Resets only the province flags, not the city flags, and reuses the anchor saved by the
     * earlier `show(anchor, type)`. The passed data is not stored in `eAddress`.
     */
    fun show(data: EAddress) {
        val list = ArrayList<BaseRA.ItemBuilder>()
        data.data.forEach {
            it.isSelect = false
            list.add(BaseRA.ItemBuilder.build(ItemProvince(it, mBaseRACity)))
        }
        mBaseRAProvince.setNewData(list)
        mPopupWindow.showAsDropDown(mAnchor)
    }

    //获取数据
    private fun getData(type: String) {
        // `context` is cast to `Activity` for the loading view, so this path needs the popup to be
        // built with an `Activity` context.
        ApiRequest
            .obtain(mView)
            .getAddress(type)
            .execute(object : NetBack<EAddress>(
                NetBack.Config.create().setActivity(context as Activity).setShowLoadView(true)
            ) {
                override fun onSuccess(data: EAddress, json: String?) {
                    eAddress = data
                    firstShow(type)
                }

                // On failure the popup is never shown and `eAddress` stays null, so the next
                // `show` tries the request again.
                override fun onError(response: Response<String>?, e: Exception?) {
                    ToastUtils.showShort(e?.message)
                }
            })
    }

    fun dismiss() {
        mPopupWindow.dismiss()
    }

    fun setOnSelectListener(onSelectListener: OnSelectListener) {
        mOnSelectListener = onSelectListener
    }

    /**
     * 地址布局
     */
    class ItemProvince(data: EAddress.DataBean, private val baseRACity: BaseRA) : BaseRA.RdItemProvider<EAddress.DataBean>(data) {
        /**
         * Province and city rows share this layout and item type 1.
         */
        override fun getLayoutId(): Int = R.layout.item_list_address

        override fun getItemType(): Int = 1

        /**
         * A selected province shows white text on a `zhu_color` background; an unselected one
         * shows `app_san` text on white.
         */
        override fun bindViewData(viewHolder: BaseRA.ViewHold, itemData: EAddress.DataBean) {

            val view = viewHolder.itemView.findViewById<TextView>(R.id.tv_address_title)!!
            view.text = itemData.locationName
            if (itemData.isSelect) {
                view.setTextColor(ContextCompat.getColor(view.context, R.color.colors_app_white))
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.zhu_color))
            } else {
                view.setTextColor(ContextCompat.getColor(view.context, R.color.app_san))
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colors_app_white))
            }

            // `mBaseRA` holds province rows here, since its items are cast to `DataBean`. Every
            // province is unselected before this one is marked, which keeps a single selection.
            viewHolder.itemView.setOnClickListener {
                mBaseRA.data.forEach { t -> (t.itemProvider.data as EAddress.DataBean).isSelect = false }
                itemData.isSelect = true
                mBaseRA.notifyDataSetChanged()
                val list = BaseRA.createEmptyDataList()
                // Unselects this province's cities before listing them, so an earlier city choice
                // within it is lost and the dismiss button reports nothing until a city is tapped.
                data!!._child.forEach {
                    it!!.isSelect = false
                    list.add(BaseRA.ItemBuilder.build(ItemCity(it!!)))
                }
                baseRACity.setNewData(list)
            }
        }
    }

    /**
     * Each city row edits the flag on its shared `ChildBean`, which the dismiss handler later
     * reads.
     */
    class ItemCity(data: EAddress.DataBean.ChildBean)
        : BaseRA.RdItemProvider<EAddress.DataBean.ChildBean>(data) {

        override fun getLayoutId(): Int = R.layout.item_list_address

        override fun getItemType(): Int = 1

        override fun bindViewData(viewHolder: BaseRA.ViewHold, itemData: EAddress.DataBean.ChildBean?) {
            val view = viewHolder.itemView.findViewById<TextView>(R.id.tv_address_title)!!
            view.text = itemData?.locationName
            // A selected city shows `zhu_color` text on white, the reverse of the province
            // highlight.
            if (itemData?.isSelect!!) {
                view.setTextColor(ContextCompat.getColor(view.context, R.color.zhu_color))
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.white))
            } else {
                view.setTextColor(ContextCompat.getColor(view.context, R.color.app_san))
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colors_app_white))
            }
            // Unselects every city currently listed, then marks this one, so at most one visible
            // city is selected.
            viewHolder.itemView.setOnClickListener {
                mBaseRA.data.forEach { t -> (t.itemProvider.data as EAddress.DataBean.ChildBean).isSelect = false }
                itemData.isSelect = true
                mBaseRA.notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * Same as calling the constructor; each call builds a new popup with no loaded data.
         */
        fun get(context: Context): AddressSelectPopup {
            return AddressSelectPopup(context)
        }
    }

    /**
     * Receives the city bean chosen when the dismiss button is pressed.
     */
    interface OnSelectListener {
        fun onSelect(eAddress: EAddress.DataBean.ChildBean)
    }

}
