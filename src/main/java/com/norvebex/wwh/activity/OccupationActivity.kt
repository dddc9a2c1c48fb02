/*
 * Shows a two-pane picker: the left list holds occupation groups and the right list holds the
 * items of the selected group. The caller starts it for a result through the companion's open,
 * which passes the group list and the currently expected item name. onCreate finds the group that
 * holds that name and hands it to onData, which builds both adapters on the first call and only
 * swaps their data on later calls. Tapping a group swaps the right list's items, and tapping an
 * item returns its name and id and closes the screen.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.OccupationItemNameAdapter
import com.norvebex.wwh.adapter.OccupationTitleAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.Occupation
import com.norvebex.wwh.entity.OccupationItem
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.widget.LinearLayoutItemDecoration
import kotlinx.android.synthetic.main.activity_occupation.*

@Suppress("UNUSED_VARIABLE")
class OccupationActivity : BaseActivity() {


    // Holds the "expect" extra. It picks the starting group in onCreate and is handed to the item
    // adapter when that adapter is first built.
    private var data = ""
    private var titleAdapter: OccupationTitleAdapter? = null
    private var nameAdapter: OccupationItemNameAdapter? = null

    companion object {
        /**
         * Uses request code 1. When an item is picked, the caller's onActivityResult receives the
         * extras "city" and "occupationId".
         */
        fun open(context: Activity, list: ArrayList<Occupation>?,expect:String) {
            val intent = Intent()
            intent.putExtra("list", list)
            intent.putExtra("expect", expect)
            intent.setClass(context, OccupationActivity::class.java)
            context.startActivityForResult(intent, 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_occupation)
        super.onCreate(savedInstanceState)
        val window = window
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        val intent = intent
        val list = intent.getSerializableExtra("list") as ArrayList<Occupation>
        data = intent.getStringExtra("expect")!!
        // Stays 0 when no item name matches. The break leaves only the inner loop, so the outer
        // loop keeps scanning and the last matching group wins. For example, if groups 1 and 3
        // both contain the name, occupationSel ends as 3.
        var occupationSel = 0
        for (index in list.indices) {
           for(oindex in 0 until list[index]._child.size){
                if(data == list[index]._child[oindex].professionName){
                    occupationSel  = index
                    break
                }
            }
        }
        onData(list,occupationSel)
    }

    override fun setListener() {
        iv_occupation_finish.setOnClickListener(this)
    }

    // The finish icon is the only view given this listener, so a click closes the screen without
    // setting any result.
    override fun widgetClick(v: View) {
        finish()
    }

    fun onData(list: ArrayList<Occupation>,position : Int) {
        var listCity: ArrayList<OccupationItem>
        // The first call creates the adapter and configures the RecyclerView, while later calls
        // only replace the adapter's data.
        if (titleAdapter == null) {
            titleAdapter = OccupationTitleAdapter(list)
            titleAdapter?.onList(position)
            val layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            rv_occupation_title.layoutManager = layoutManager
            // Adds a divider one x1 dimension thick only when the list has no decoration yet.
            // Otherwise it adds a zero-size decoration.
            if (rv_occupation_title.itemDecorationCount == 0) {
                rv_occupation_title.addItemDecoration(LinearLayoutItemDecoration(RecyclerView.VERTICAL,resources.getDimensionPixelSize(R.dimen.x1)))
            }else{
                rv_occupation_title.addItemDecoration(LinearLayoutItemDecoration(RecyclerView.VERTICAL,0))
            }
            rv_occupation_title.itemAnimator = DefaultItemAnimator()
            rv_occupation_title.adapter = titleAdapter
        } else {
            titleAdapter?.setNewData(list)
        }
        onItemChildClick();
        // A negative position falls back to the first group, so onData(list, -1) shows list[0]'s
        // items.
        listCity = if (position>=0){
            list[position]._child
        }else{
            list[0]._child
        }
        if (nameAdapter == null) {
            nameAdapter = OccupationItemNameAdapter(listCity)
            nameAdapter?.onList(data)
            val layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            rv_occupation_name.layoutManager = layoutManager
            rv_occupation_name.addItemDecoration(LinearLayoutItemDecoration(RecyclerView.VERTICAL,resources.getDimensionPixelSize(R.dimen.x1)))
            rv_occupation_name.itemAnimator = DefaultItemAnimator()
            rv_occupation_name.adapter = nameAdapter
        } else {
            nameAdapter?.setNewData(listCity)
        }
        onCityItemChildClick()
    }


    private fun onItemChildClick() {
        /**
         * 按钮点击事件
         */
        titleAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val provinceModel = adapter.data[position] as Occupation
            val cityList = provinceModel._child
            // Records the tapped group in the title adapter and then refreshes the whole list. The
            // right pane is then replaced with that group's children.
            titleAdapter?.onItemPosition(position)
            titleAdapter?.notifyDataSetChanged()
            nameAdapter?.setNewData(cityList)
            nameAdapter?.notifyDataSetChanged()
        }

    }

    private fun onCityItemChildClick() {
        /**
         * 按钮点击事件
         */
        nameAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as OccupationItem
            // This local shadows the data field. The tapped item's name goes under key "city" and
            // its professionId under "occupationId". The result code is 1, not RESULT_OK.
            val data = Intent()
            data.putExtra("city", item.professionName)
            data.putExtra("occupationId", item.professionId)
            setResult(1, data)
            finish()
        }
    }

}
