/*
 * Runs a filter screen that is opened for a result, lets the user pick a sex or time option, an
 * online or sex option and a province and city, then returns the picks to the caller. The
 * companion open() packs the current values into extras, onCreate reads them back into fields, and
 * init paints the buttons from those fields. widgetClick updates the fields and repaints through
 * swichFilterView1 and swichFilterView2. Picking an area first loads the address tree once through
 * getData, which then opens the reusable wheel dialog in showAreaSelectView; confirming with
 * tv_more_ok sends every field back with result code 66.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.DialogUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.EAddress
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.widget.HomeFilterAreaSelect

class MoreActivity : BaseActivity() {
    /**
     * In mode 0 (mType == 0), sexType 1 selects tv_more_sex_nan and any other value selects
     * tv_more_sex_nv; in the other mode it is 0, 1 or 2 for the three buttons in the second row.
     */
    private var sexType = 0
    /**
     * Holds the locationId of the chosen city, or 0 when no specific area is chosen.
     */
    private var area = 0
    private var mAreaName = ""
    private var online = 0
    /**
     * Used only when mType is not 0: 0 selects tv_more_sex_nv and 1 selects tv_more_sex_nan.
     */
    private var mTime = 0
    private var mType = 0
    /**
     * Address tree loaded on the first area tap; while it is null, the next tap requests it again.
     */
    private var eAddress: EAddress? = null
    private var mDialogUtil: DialogUtil? = null
    /**
     * Copied from the launch extras so the screen can choose which placeholder label and first
     * list entry to show (55 or 66).
     */
    private var requestCode = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_more)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        sexType = intent.getIntExtra("sexType", 0)
        area = intent.getIntExtra("area", 0)
        online = intent.getIntExtra("online", 0)
        mType = intent.getIntExtra("type", 0)
        // The fallback here is 1, while open() defaults time to 0, so the two launch paths can
        // differ.
        mTime = intent.getIntExtra("time", 1)
        requestCode = intent.getIntExtra("requestCode", 55)
        // The extra must be present; open() always supplies it, with "" by default.
        mAreaName = intent.getStringExtra("area_name")!!
        init()
    }

    fun init() {
        // Mode 0 hides the third sex button and maps sexType and online straight onto the two
        // button rows; the other mode relabels the same views and delegates to the swich helpers.
        if (mType == 0) {
            findViewById<TextView>(R.id.tv_sex_filter_2)!!.visibility=View.GONE
            if (sexType == 1) {
                findViewById<TextView>(R.id.tv_more_sex_nv)!!.background=null
                findViewById<TextView>(R.id.tv_more_sex_nv)!!.setTextColor(ContextCompat.getColor(this, R.color.app_jiu))
                findViewById<TextView>(R.id.tv_more_sex_nan)!!.setBackgroundResource(R.drawable.sex_select_yes10)
                findViewById<TextView>(R.id.tv_more_sex_nan)!!.setTextColor(ContextCompat.getColor(this, R.color.app_sex_yes))
            } else {
                findViewById<TextView>(R.id.tv_more_sex_nv)!!.setBackgroundResource(R.drawable.sex_select_yes10)
                findViewById<TextView>(R.id.tv_more_sex_nv)!!.setTextColor(ContextCompat.getColor(this, R.color.app_sex_yes))
                findViewById<TextView>(R.id.tv_more_sex_nan)!!.background=null
                findViewById<TextView>(R.id.tv_more_sex_nan)!!.setTextColor(ContextCompat.getColor(this, R.color.app_jiu))
            }
            if (online == 0) {
                findViewById<TextView>(R.id.tv_more_priority_no)!!.setBackgroundResource(R.drawable.sex_state_yes10)
                findViewById<TextView>(R.id.tv_more_priority_no)!!.setTextColor(ContextCompat.getColor(this, R.color.app_sex_yes))
                findViewById<TextView>(R.id.tv_more_priority_yes)!!.background=null
                findViewById<TextView>(R.id.tv_more_priority_yes)!!.setTextColor(ContextCompat.getColor(this, R.color.app_jiu))
            } else {
                findViewById<TextView>(R.id.tv_more_priority_no)!!.background=null
                findViewById<TextView>(R.id.tv_more_priority_no)!!.setTextColor(ContextCompat.getColor(this, R.color.app_jiu))
                findViewById<TextView>(R.id.tv_more_priority_yes)!!.setBackgroundResource(R.drawable.sex_state_yes10)
                findViewById<TextView>(R.id.tv_more_priority_yes)!!.setTextColor(ContextCompat.getColor(this, R.color.app_sex_yes))
            }
        } else {
            //更多状态 变成活动
            findViewById<TextView>(R.id.tv_filter_name_1)!!.text="时间筛选"
            findViewById<TextView>(R.id.tv_filter_name_2)!!.text="性别筛选"
            findViewById<TextView>(R.id.tv_more_sex_nv)!!.text="发布时间"
            findViewById<TextView>(R.id.tv_more_sex_nan)!!.text="活动时间"
            findViewById<TextView>(R.id.tv_more_priority_no)!!.text="不限性别"
            findViewById<TextView>(R.id.tv_sex_filter_2)!!.text="只看男士"
            findViewById<TextView>(R.id.tv_sex_filter_2)!!.setTextColor(ColorUtils.getColor(R.color.app_jiu))
            findViewById<TextView>(R.id.tv_more_priority_yes)!!.text="只看女士"
            findViewById<TextView>(R.id.tv_sex_filter_2)!!.visibility=View.VISIBLE
            swichFilterView1(mTime)
            swichFilterView2(sexType)
        }
        // An empty name means no area was chosen, so a placeholder matching requestCode is shown
        // and area is forced to 0. For any code other than 55 or 66, the label keeps its layout
        // text.
        if ( !TextUtils.isEmpty(mAreaName)) {
            findViewById<TextView>(R.id.tv_more_address)!!.text=mAreaName
        } else {
            if (requestCode == 55) {
                findViewById<TextView>(R.id.tv_more_address)!!.text="附近"
            } else if (requestCode == 66) {
                findViewById<TextView>(R.id.tv_more_address)!!.text="不限地区"
            }
            area = 0
        }
    }

    /**
     * Treats the nv/nan pair as a two-way toggle: 0 highlights nv, and every other value
     * highlights nan.
     */
    fun swichFilterView1(postion: Int) {
        if (postion == 0) {
            findViewById<TextView>(R.id.tv_more_sex_nv)!!.setBackgroundResource(R.drawable.sex_select_yes10)
            findViewById<TextView>(R.id.tv_more_sex_nv)!!.setTextColor(ContextCompat.getColor(this, R.color.app_sex_yes))
            findViewById<TextView>(R.id.tv_more_sex_nan)!!.background=null
            findViewById<TextView>(R.id.tv_more_sex_nan)!!.setTextColor(ContextCompat.getColor(this, R.color.app_jiu))
        } else {
            findViewById<TextView>(R.id.tv_more_sex_nv)!!.background=null
            findViewById<TextView>(R.id.tv_more_sex_nv)!!.setTextColor(ContextCompat.getColor(this, R.color.app_jiu))
            findViewById<TextView>(R.id.tv_more_sex_nan)!!.setBackgroundResource(R.drawable.sex_select_yes10)
            findViewById<TextView>(R.id.tv_more_sex_nan)!!.setTextColor(ContextCompat.getColor(this, R.color.app_sex_yes))
        }
    }

    /**
     * Makes priority_no, tv_sex_filter_2 and priority_yes a three-way choice for the values 0, 1
     * and 2. Any other value leaves all three unchanged.
     */
    fun swichFilterView2(postion: Int) {
        when (postion) {
            0 -> {
                //0不限性别
                findViewById<TextView>(R.id.tv_more_priority_no)!!.setBackgroundResource(R.drawable.sex_state_yes10)
                findViewById<TextView>(R.id.tv_more_priority_no)!!.setTextColor(ContextCompat.getColor(this, R.color.app_sex_yes))
                findViewById<TextView>(R.id.tv_more_priority_yes)!!.background=null
                findViewById<TextView>(R.id.tv_more_priority_yes)!!.setTextColor(ContextCompat.getColor(this, R.color.app_jiu))
                findViewById<TextView>(R.id.tv_sex_filter_2)!!.background=null
                findViewById<TextView>(R.id.tv_sex_filter_2)!!.setTextColor(ContextCompat.getColor(this, R.color.app_jiu))
            }
            1 -> {
                //男
                findViewById<TextView>(R.id.tv_sex_filter_2)!!.setBackgroundResource(R.drawable.sex_state_yes10)
                findViewById<TextView>(R.id.tv_sex_filter_2)!!.setTextColor(ContextCompat.getColor(this, R.color.app_sex_yes))
                findViewById<TextView>(R.id.tv_more_priority_no)!!.setTextColor(ContextCompat.getColor(this, R.color.app_jiu))
                findViewById<TextView>(R.id.tv_more_priority_yes)!!.background=null
                findViewById<TextView>(R.id.tv_more_priority_no)!!.background=null
                findViewById<TextView>(R.id.tv_more_priority_yes)!!.setTextColor(ContextCompat.getColor(this, R.color.app_jiu))
            }
            2 -> {
                //女
                findViewById<TextView>(R.id.tv_more_priority_no)!!.background=null
                findViewById<TextView>(R.id.tv_more_priority_no)!!.setTextColor(ContextCompat.getColor(this, R.color.app_jiu))
                findViewById<TextView>(R.id.tv_sex_filter_2)!!.background=null
                findViewById<TextView>(R.id.tv_sex_filter_2)!!.setTextColor(ContextCompat.getColor(this, R.color.app_jiu))
                findViewById<TextView>(R.id.tv_more_priority_yes)!!.setBackgroundResource(R.drawable.sex_state_yes10)
                findViewById<TextView>(R.id.tv_more_priority_yes)!!.setTextColor(ContextCompat.getColor(this, R.color.app_sex_yes))
            }
        }
    }

    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_more_finish -> finish()
            // The same two buttons mean sex in mode 0 and time otherwise, so which field is
            // written depends on mType, while the highlight is the same either way.
            R.id.tv_more_sex_nan -> {
                if (mType == 0) {
                    sexType = 1
                } else {
                    mTime = 1
                }
                swichFilterView1(1)
            }
            R.id.tv_more_sex_nv -> {
                if (mType == 0) {
                    sexType = 2
                } else
                    mTime = 0
                swichFilterView1(0)
            }
            R.id.tv_more_priority_no -> {
                // online is written in both modes, but sexType is only rewritten outside mode 0,
                // where this row is the sex filter.
                online = 0
                if (mType != 0) {
                    sexType = 0
                }
                swichFilterView2(0)
            }
            // This button is hidden in mode 0, so clicks normally arrive only in the other mode.
            R.id.tv_sex_filter_2 -> {
                if (mType != 0)
                    sexType = 1
                swichFilterView2(1)
            }
            R.id.tv_more_priority_yes -> {
                online = 1
                if (mType != 0) {
                    sexType = 2
                }
                swichFilterView2(2)
            }
            R.id.tv_more_select_address -> {
                // The first tap fetches the tree and opens the dialog from the success callback;
                // later taps reuse the cached tree.
                if (eAddress == null) {
                    getData("1")
                } else {
                    showAreaSelectView()
                }
            }
            R.id.tv_more_ok -> {
                // The area name is read back from the label, so a placeholder such as the 55 or 66
                // text is returned as the name.
                mAreaName = findViewById<TextView>(R.id.tv_more_address)!!.text.toString()
                val intent = Intent()
                intent.putExtra("sexType", sexType)
                intent.putExtra("area", area)
                intent.putExtra("online", online)
                intent.putExtra("time", mTime)
                intent.putExtra("area_name", mAreaName)
                // The result code is always 66, whatever requestCode launched the screen.
                setResult(66, intent)
                finish()
            }
        }
    }

    fun showAreaSelectView() {
        // The dialog is built once and then only shown again, so the list data and listeners below
        // are set up on the first call only.
        if (mDialogUtil != null) {
            mDialogUtil?.show()
            return
        }
        mDialogUtil = DialogUtil.obtain(this, R.layout.view_home_filter_area_select)
        mDialogUtil?.show()
        val mWheelView = mDialogUtil?.view
        val cancelTv = mWheelView?.findViewById<TextView>(R.id.tv_more_wheel_cancel)
        val okPv = mWheelView?.findViewById<TextView>(R.id.tv_more_wheel_ok)
        val mProvinceList = mWheelView?.findViewById<HomeFilterAreaSelect>(R.id.province_list)
        val mCityList = mWheelView?.findViewById<HomeFilterAreaSelect>(R.id.city_list)

        // Assumes eAddress is loaded and has at least one province, because entry 0 is overwritten
        // when requestCode is 66.
        val provinces = arrayListOf<String>()
        for (item in eAddress?.data!!) {
            provinces.add(item.locationName)
        }
        if (requestCode == 66) {
            provinces[0] = "不限城市"
        }
        mProvinceList?.upData(provinces)
        mProvinceList?.setSelectListener(object : HomeFilterAreaSelect.SelectListener {
            // Refills the city wheel each time a province is selected; for code 66, the first city
            // of the first province is also replaced with the placeholder.
            override fun onSelect(i: Int) {
                val cities = arrayListOf<String>()
                for (item in eAddress?.data?.get(i)?.get_child()!!) {
                    cities.add(item.locationName)
                }
                if (requestCode == 66 && i == 0) {
                    cities[0] = "不限城市"
                }
                mCityList?.upData(cities)
            }
        })
        // hide rather than dismiss keeps the dialog for reuse by later calls.
        cancelTv?.setOnClickListener { mDialogUtil?.hide() }
        okPv?.setOnClickListener {
            // Position 0 works as the "no area" entry: area becomes 0 and the label shows the
            // placeholder for the current requestCode.
            if (mProvinceList?.selectPosition == 0) {
                area = 0
                if (requestCode == 55) {
                    findViewById<TextView>(R.id.tv_more_address)!!.text="附近"
                } else if (requestCode == 66) {
                    findViewById<TextView>(R.id.tv_more_address)!!.text="不限地区"
                }
            } else {
                // The label joins the province and city names, and area takes the city's
                // locationId. For example, province position 2 and city position 1 give
                // data[2].locationName + data[2].child[1].locationName.
                findViewById<TextView>(R.id.tv_more_address)!!.text=eAddress?.data?.get(mProvinceList?.selectPosition!!)?.locationName + eAddress?.data?.get(mProvinceList?.selectPosition!!)
                        ?.get_child()?.get(mCityList?.selectPosition!!)?.locationName
                area = eAddress?.data?.get(mProvinceList?.selectPosition!!)
                        ?.get_child()?.get(mCityList?.selectPosition!!)?.locationId!!
            }
            mDialogUtil?.hide()
        }
    }

    private fun getData(type: String) {
        // Passes "1" as the address type and asks NetBack to show a loading view bound to this
        // activity.
        ApiRequest.obtain(this).getAddress(type).execute(object : NetBack<EAddress>(NetBack.Config.create().setActivity(this).setShowLoadView(true)) {
            override fun onSuccess(data: EAddress, json: String?) {
                // The tree is cached before the dialog opens, so showAreaSelectView can read it
                // and later taps skip the request.
                eAddress = data
                showAreaSelectView()
            }

            override fun onError(response: Response<String>?, e: java.lang.Exception?) {
                // On failure eAddress stays null, so the next area tap tries the request again.
                ToastUtils.showShort(e?.message)
            }
        })
    }

    /**
     * Each id registered here has a matching branch in widgetClick.
     */
    override fun setListener() {
        findViewById<TextView>(R.id.tv_more_sex_nv)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_sex_nan)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_more_finish)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_ok)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_priority_no)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_priority_yes)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_select_address)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sex_filter_2)!!.setOnClickListener(this)
    }

    companion object {
        /**
         * The requestCode is sent both as the startActivityForResult code and as an extra, so the
         * screen can choose its placeholders from it; the caller receives result code 66 on
         * confirm.
         */
        fun open(context: Activity, sexType: Int, area: Int, online: Int, type: Int = 0, time: Int = 0, areaName: String = "", requestCode: Int = 55) {
            val intent = Intent()
            intent.putExtra("sexType", sexType)
            intent.putExtra("area", area)
            intent.putExtra("area_name", areaName)
            intent.putExtra("online", online)
            intent.putExtra("type", type)
            intent.putExtra("time", time)
            intent.putExtra("requestCode", requestCode)
            intent.setClass(context, MoreActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
