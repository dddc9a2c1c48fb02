/*
 * Lets the user pick up to four cities from a two-level region list passed in by the caller, and
 * hands the chosen names and IDs back as an activity result. The top list shows regions; clicking
 * one fills the lower list with that region's LocationCity children, and clicking a city toggles
 * it in current and idList. After each toggle positionList holds the indexes of regions with at
 * least one chosen city, and both adapters are refreshed. Matching is by locationName, so equal
 * names in different regions count together.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.AddressNameAdapter
import com.norvebex.wwh.adapter.AddressTitleAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.LocationCity
import com.norvebex.wwh.entity.UserInfoLocation
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.widget.LinearLayoutItemDecoration

class AddressActivity : BaseActivity() {

    /**
     * Names of the chosen cities; it starts as the caller's selection, is shared with nameAdapter
     * through onList and is capped at four by the city click handler.
     */
    var current: ArrayList<String> = arrayListOf()

    /**
     * Indexes into list of regions that contain at least one chosen city, kept free of duplicates
     * and passed to titleAdapter.
     */
    var positionList: ArrayList<Int> = arrayListOf()

    /**
     * locationIds of the chosen cities, added and removed together with their names in current and
     * returned beside them.
     */
    private var idList: ArrayList<String> = arrayListOf()

    private var list: ArrayList<UserInfoLocation> = arrayListOf()

    private var titleAdapter: AddressTitleAdapter? = null

    private var onPosition: Int = 0

    private var nameAdapter: AddressNameAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_address)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        list = intent.getSerializableExtra("list") as ArrayList<UserInfoLocation>
        // Throws if the intent has no current list; open always puts one.
        current = intent.getStringArrayListExtra("current")!!
        // Seeds idList and positionList from the preselected names: with current = ["A"] and city
        // A in region 1, idList gets A's id and positionList becomes [1].
        for (i in 0 until list.size) {
            for (j in 0 until list[i]._child.size) {
                val locationCity = list[i]._child[j] as LocationCity
                if (current.contains(locationCity.locationName)) {
                    idList.add(locationCity.locationId)
                    if (!positionList.contains(i)) {
                        positionList.add(i)
                    }
                }
            }
        }
        onData(list, positionList)
    }

    companion object {
        fun open(context: Activity, list: ArrayList<UserInfoLocation>, current: ArrayList<String>) {
            val intent = Intent()
            intent.putExtra("list", list)
            intent.putExtra("current", current)
            intent.setClass(context, AddressActivity::class.java)
            // Request code 2; the result comes back with result code 22 from widgetClick.
            context.startActivityForResult(intent, 2)
        }
    }

    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.tv_address_ok -> {
                // With nothing chosen no result is set, so the caller gets the default canceled
                // result with no city or locationId extras.
                if (current.size > 0) {
                    val result = Intent()
                    result.putExtra("city", current)
                    result.putExtra("locationId", idList)
                    setResult(22, result)
                }
                finish()
            }
            R.id.iv_address_finish -> {
                finish()
            }
        }
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_address_finish)!!
            .setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_address_ok)!!
            .setOnClickListener(mOnDelayClickListener)
    }

    fun onData(list: ArrayList<UserInfoLocation>, position: ArrayList<Int>) {
        // The first call builds the title RecyclerView with its adapter, divider and animator;
        // later calls only replace the data.
        if (titleAdapter == null) {
            titleAdapter = AddressTitleAdapter(list)
            titleAdapter?.onList(position)
            // Orientation 1 is vertical, and vertical scrolling is turned off for this list.
            val manager = object : LinearLayoutManager(this, 1, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }

            }
            findViewById<RecyclerView>(R.id.rv_address_title)!!.layoutManager = manager
            findViewById<RecyclerView>(R.id.rv_address_title)!!.addItemDecoration(
                LinearLayoutItemDecoration(
                    RecyclerView.VERTICAL,
                    resources.getDimensionPixelSize(R.dimen.x1)
                )
            )
            findViewById<RecyclerView>(R.id.rv_address_title)!!.itemAnimator = DefaultItemAnimator()
            findViewById<RecyclerView>(R.id.rv_address_title)!!.adapter = titleAdapter
        } else {
            titleAdapter?.setNewData(list)
        }
        onItemChildClick()
    }

    private fun onItemChildClick() {
        titleAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                val userInfoLocation =
                    adapter.data[position] as UserInfoLocation
                val locationCity: ArrayList<LocationCity>? = userInfoLocation._child
                // The title adapter receives the regions holding chosen cities and the clicked
                // index before it is redrawn.
                titleAdapter?.onList(positionList)
                titleAdapter?.onItemPosition(position)
                titleAdapter?.notifyDataSetChanged()
                onPosition = position
                // The name list is built on the first region click, and later clicks swap in the
                // new region's cities; locationCity!! throws if that region has no child list.
                if (nameAdapter == null) {
                    nameAdapter = AddressNameAdapter(locationCity!!)
                    nameAdapter?.onList(current)
                    val manager = object : LinearLayoutManager(this@AddressActivity, 1, false) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }

                    }
                    findViewById<RecyclerView>(R.id.rv_address_name)!!.layoutManager = manager
                    findViewById<RecyclerView>(R.id.rv_address_name)!!.addItemDecoration(
                        LinearLayoutItemDecoration(
                            RecyclerView.VERTICAL,
                            resources.getDimensionPixelSize(R.dimen.x1)
                        )
                    )
                    findViewById<RecyclerView>(R.id.rv_address_name)!!.itemAnimator =
                        DefaultItemAnimator()
                    findViewById<RecyclerView>(R.id.rv_address_name)!!.adapter = nameAdapter
                } else {
                    nameAdapter?.setNewData(locationCity)
                    nameAdapter?.notifyDataSetChanged()
                }
                // This must come after the block above: on the first click nameAdapter has only
                // just been created, so the city listener cannot be attached earlier.
                onCityItemChildClick()
            }

        })
    }

    fun onCityItemChildClick() {
        nameAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                val locationCity =
                    adapter.data[position] as LocationCity
                // A click on a chosen city deselects it; positionList is cleared and rebuilt
                // because the removed city's region may now hold no chosen city.
                if (current.contains(locationCity.locationName)) {
                    current.remove(locationCity.locationName)
                    idList.remove(locationCity.locationId)
                    positionList.clear()
                    for (i in 0 until list.size) {
                        for (j in 0 until list[i]._child.size) {
                            val locationCity1 = list[i]._child[j] as LocationCity
                            if (current.contains(locationCity1.locationName)) {
                                if (!positionList.contains(i)) {
                                    positionList.add(i)
                                }
                            }
                        }
                    }
                } else {
                    // With size 3 a fourth city may still be added; at size 4 a toast says at most
                    // four may be picked and nothing changes.
                    if (current.size > 3) {
                        showToast("最多选择4个地区")
                    } else {
                        current.add(locationCity.locationName)
                        idList.add(locationCity.locationId)
                        // Adding can only add regions, so this pass appends missing indexes
                        // without clearing positionList.
                        for (i in 0 until list.size) {
                            for (j in 0 until list[i]._child.size) {
                                val locationCity1 = list[i]._child[j] as LocationCity
                                if (current.contains(locationCity1.locationName)) {
                                    if (!positionList.contains(i)) {
                                        positionList.add(i)
                                    }
                                }
                            }
                        }
                    }
                }
                // Both adapters get the current selection and are redrawn whether the click added,
                // removed or was refused.
                nameAdapter?.onList(current)
                nameAdapter?.notifyDataSetChanged()
                titleAdapter?.onList(positionList)
                titleAdapter?.notifyDataSetChanged()
            }

        })
    }
}
