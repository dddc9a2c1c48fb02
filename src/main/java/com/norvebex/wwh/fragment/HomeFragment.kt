/*
 * Shows a home screen of two or three user-list pages in a ViewPager and keeps the tab labels,
 * underline indicators and first data loads in step through selectPage. Setup reads the stored sex
 * value to decide each page's parameter option and whether a third page exists, registers a
 * receiver that reruns the location flow, and asks for location permission. Once permission is
 * granted, a network location lookup runs on a pool thread, stores the city and coordinates in SP,
 * then hops to the main thread to report them. The report's answer, success or error, starts page
 * 0's first fetch once. Filter results from MoreActivity rebuild the page set and options and
 * reload.
 */
package com.norvebex.wwh.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.amap.api.netlocation.AMapNetworkLocationClient
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.fragment.BaseFragment
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.SP
import com.norvebex.base.utils.ThreadUtil
import com.norvebex.im.adapter.ViewPagerAdapter
import com.norvebex.wwh.R
import com.norvebex.wwh.activity.MoreActivity
import com.norvebex.wwh.activity.SearchActivity

class HomeFragment : BaseFragment(), View.OnClickListener {
    private var mViewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Holds 1 or 2: initialize maps a stored USER_SEX_NORVEBEX of 1 to 2 and any other value to 1.
     * A filter result can replace it, and it is passed on to MoreActivity.
     */
    private var sexType = 0
    /**
     * Stays -1 until a filter result arrives in onActivityResult; it is sent unchanged to
     * MoreActivity.
     */
    private var area = -1
    private var online = 0
    private var mCityName: String = ""
    var isOne = false
    /**
     * isTwo and isThree record whether pages 1 and 2 have had their first load; selectPage sets
     * them, and onActivityResult clears them so the next visit loads again.
     */
    var isTwo = false
    var isThree = false
    /**
     * Index order matters: entries 0, 1 and 2 match the nearby, goddess and new tabs that
     * selectPage styles.
     */
    private var mFragments: ArrayList<Fragment> = ArrayList()
    /**
     * Makes page 0's first fetch happen once, after the first location report, whatever that
     * report returns.
     */
    var isFirst = true
    /**
     * Written by the pool thread in getLocation and read back when posting the report; both stay
     * 0.0 until a lookup succeeds.
     */
    var longitude: Double = 0.toDouble()
    var latitude: Double = 0.toDouble()

    override fun createView(): Int {
        return R.layout.fragment_home
    }

    override fun initialize() {
        mBaseView?.setHeader(null)
        val filter = IntentFilter()
        filter.addAction("getLocation")
        filter.addAction("addLocation")
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; the receiver is unregistered
        // in onDestroyView, so each view lifetime pairs one register with one unregister.
        ContextCompat.registerReceiver(requireContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        setListener()
        // Example: a stored 1 gives sexType 2, while 0 or a missing key gives 1.
        sexType = if (SP.get().getInt("USER_SEX_NORVEBEX", 0) == 1) 2 else 1
        mFragments = ArrayList()
        mFragments.add(UserListFragment())
        // The first page gets no option here; the second uses "1" when SP.isGirl() is true and "3"
        // otherwise.
        mFragments.add(UserListFragment().setParameterOption(if (SP.isGirl()) "1" else "3"))
        // 第三个页签只在 USER_SEX_NORVEBEX 为 1 时出现
        if (SP.get().getInt("USER_SEX_NORVEBEX") == 1) {
            mFragments.add(UserListFragment().setParameterOption("4"))
            requireView().findViewById<TextView>(R.id.tv_home_new)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_home_new)!!.visibility = View.GONE
        }

        // The adapter gets this same list, so the add and removeAt calls in onActivityResult show
        // up after notifyDataSetChanged.
        mViewPagerAdapter = ViewPagerAdapter(childFragmentManager, null, mFragments)
        // Swipes route through selectPage, so tab styling and lazy loads behave the same as for
        // tab clicks.
        requireView().findViewById<ViewPager>(R.id.viewPager)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                selectPage(position)
            }
        })
        requireView().findViewById<ViewPager>(R.id.viewPager)!!.adapter = mViewPagerAdapter

        // Only styles the first tab; page 0's data is fetched later by postLocation or update.
        selectPage(0)
        requestLocation()
    }

    /**
     * On grant the lookup starts; on denial no report is sent, so every page is allowed to load
     * and the settings dialog is offered.
     */
    private fun requestLocation() {
        PermissionUtils.permission(PermissionConstants.LOCATION).callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                getLocation()
            }

            override fun onDenied() {
                for (fragment in mFragments) {
                    // The cast holds because initialize and onActivityResult only ever add
                    // UserListFragment instances.
                    val userListFragment = fragment as UserListFragment
                    userListFragment.setCanStartLoadDataStatus(true)
                }
                showDialog()
            }
        }).request()
    }

    /**
     * Builds a see-through dialog from view_location_dialog; the OK button dismisses it and opens
     * the system location settings, and the close icon only dismisses.
     */
    fun showDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.view_location_dialog, null)
        val closeIv = view.findViewById<ImageView>(R.id.frequency_close)!!
        val okTv = view.findViewById<TextView>(R.id.frequency_ok)!!
        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            // AlertDialog builds its own layout when first shown, so the custom view is set after
            // show() to replace it; if the window is null the dialog is never shown.
            dialog.show()
            window.setContentView(view)
        }
        dialog.setOnDismissListener { dialog.dismiss() }
        okTv.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        }

        closeIv.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Runs the network lookup on ThreadUtil.POOL to keep it off the main thread. Only a reply
     * whose "code" equals "1" takes the success path, where location.cenx becomes longitude,
     * location.ceny becomes latitude and revergeo.city becomes the stored city.
     */
    fun getLocation() {
        ThreadUtil.POOL.submit(Runnable {
            // Any exception here, including a parse failure, skips the report and falls to
            // update(), which lets every page load and refreshes the current one.
            try {
                val apiConfigRequest = AMapNetworkLocationClient(requireActivity())
                apiConfigRequest.apiKey = "YOUR_AMAP_API_KEY"
                val string = apiConfigRequest.networkLocation

                if (!TextUtils.isEmpty(string)) {
                    val jsonObject = Json.parse(string)
                    val error = jsonObject.getString("code")

                    if (error == "1") {
                        val loaction = jsonObject.getJSONObject("location")
                        longitude = loaction.getDoubleValue("cenx")
                        latitude = loaction.getDoubleValue("ceny")
                        val revergeo = jsonObject.getJSONObject("revergeo")
                        val city = revergeo.getString("city")
                        // Key names are written exactly as they stand because other code reads the
                        // city and coordinates back from SP under these keys.
                        SP.get().put("positionCity", city)
                        SP.get().put("USER_LATITUDE", latitude.toString())
                        SP.get().put("USER_LONGTITUTE", longitude.toString())

                        // View.post moves the report onto the main thread. An empty reply or a
                        // code other than "1" still posts a report, with empty strings, so the
                        // first load still happens.
                        val source = requireView().findViewById<View>(R.id.viewPager)!!
                        // 切回主线程上报
                        source.post {
                            postLocation(longitude.toString(), latitude.toString())
                        }

                    } else {
                        //定位失败
                        requireView().findViewById<View>(R.id.viewPager)!!.post {
                            postLocation("", "")
                        }
                    }
                } else {
                    //没有定位到位置或者接口接收到数据为空
                    requireView().findViewById<View>(R.id.viewPager)!!.post {
                        postLocation("", "")
                    }
                }
            } catch (e: Exception) {
                //接口出现异常，或者网络不给力时
                update()
            }
        })
    }

    /**
     * Both callbacks do the same work, so page 0's first load does not depend on the report
     * succeeding; if obtain returns null nothing runs and isFirst stays true.
     */
    fun postLocation(longitude: String, latitude: String) {
        val request = ApiRequest.obtain(this)
                .postReportLocation(longitude, latitude)
        request?.execute(object : NetBack<Any>() {
            override fun onSuccess(data: Any?, json: String?) {
                if (isFirst) {
                    (mFragments[0] as UserListFragment).getData(NetBack.Type.TYPE_FIRST)
                    isFirst = false
                }
            }

            override fun onError(response: Response<String>?, e: Exception?) {
                if (isFirst) {
                    (mFragments[0] as UserListFragment).getData(NetBack.Type.TYPE_FIRST)
                    isFirst = false
                }
            }
        })
    }


    //接受广播后重新请求定位
    val receiver = object : BroadcastReceiver() {
        // Both registered actions, getLocation and addLocation, lead here and restart the whole
        // permission and lookup flow.
        override fun onReceive(context: Context, intent: Intent) {
            requestLocation()
        }
    }

    /**
     * Handles only request 55 with result 66, whose extras carry sexType, area, online and
     * area_name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 55 && resultCode == 66) {
            // Moves back to page 0 before any page is removed, so the current item still exists
            // afterwards.
            requireView().findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 0
            sexType = data!!.getIntExtra("sexType", 0)
            area = data.getIntExtra("area", 0)
            online = data.getIntExtra("online", 0)
            mCityName = data.getStringExtra("area_name")!!
            // Matches initialize: sexType 1 drops a third page, and sexType 2 adds one when only
            // two exist, so sexType 2 always ends with three pages and the new tab shown.
            if (sexType == 1 && mFragments.size == 3) {
                mFragments.removeAt(2)
                requireView().findViewById<TextView>(R.id.tv_home_new)!!.visibility = View.GONE
            } else if (sexType == 2 && mFragments.size == 2) {
                val checkFragment = UserListFragment().setCanStartLoadDataStatus(true)
                mFragments.add(checkFragment)
                requireView().findViewById<TextView>(R.id.tv_home_new)!!.visibility = View.VISIBLE
            }
            mViewPagerAdapter?.notifyDataSetChanged()

            for (fragment in mFragments) {
                val userListFragment = fragment as UserListFragment
                // Resets options by position: page 0 gets "-1", page 1 gets "3" when sexType is 2
                // and "1" otherwise, and page 2 gets "4".
                when (mFragments.indexOf(fragment)) {
                    0 -> userListFragment.setParameterOption("-1")
                    1 -> userListFragment.setParameterOption(if (sexType == 2) "3" else "1")
                    2 -> userListFragment.setParameterOption("4")
                }
                // 把结果分发给子页面
                fragment.onActivityResult(requestCode, resultCode, data)
                // Clearing these makes selectPage fetch pages 1 and 2 again with the new filter on
                // their next visit.
                isTwo = false
                isThree = false
                (mFragments[0] as UserListFragment).getData(NetBack.Type.TYPE_FIRST)
            }
        }
    }

    /**
     * Enlarges and bolds the chosen tab (x48 against x32) and shows only its indicator. Setting
     * currentItem to a new page fires onPageSelected, which calls this once more; the second call
     * leaves the page as it is, and the flags block a second fetch. Page 0 has no load here.
     */
    fun selectPage(position: Int) {
        when (position) {
            0 -> {
                requireView().findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 0
                requireView().findViewById<TextView>(R.id.tv_home_nearby)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x48))
                requireView().findViewById<TextView>(R.id.tv_home_nearby)!!.setTypeface(Typeface.DEFAULT_BOLD)

                requireView().findViewById<TextView>(R.id.tv_home_goddess)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x32))
                requireView().findViewById<TextView>(R.id.tv_home_goddess)!!.setTypeface(Typeface.DEFAULT)

                requireView().findViewById<TextView>(R.id.tv_home_new)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x32))
                requireView().findViewById<TextView>(R.id.tv_home_new)!!.setTypeface(Typeface.DEFAULT)
                requireView().findViewById<View>(R.id.view_instructions_1)!!.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.view_instructions_2)!!.visibility = View.GONE
                requireView().findViewById<View>(R.id.view_instructions_3)!!.visibility = View.GONE
            }
            1 -> {
                requireView().findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 1
                requireView().findViewById<TextView>(R.id.tv_home_nearby)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x32))
                requireView().findViewById<TextView>(R.id.tv_home_nearby)!!.setTypeface(Typeface.DEFAULT)

                requireView().findViewById<TextView>(R.id.tv_home_goddess)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x48))
                requireView().findViewById<TextView>(R.id.tv_home_goddess)!!.setTypeface(Typeface.DEFAULT_BOLD)

                requireView().findViewById<TextView>(R.id.tv_home_new)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x32))
                requireView().findViewById<TextView>(R.id.tv_home_new)!!.setTypeface(Typeface.DEFAULT)

                requireView().findViewById<View>(R.id.view_instructions_1)!!.visibility = View.GONE
                requireView().findViewById<View>(R.id.view_instructions_2)!!.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.view_instructions_3)!!.visibility = View.GONE
                if (!isTwo) {
                    (mFragments[1] as UserListFragment).getData(NetBack.Type.TYPE_FIRST)
                    isTwo = true
                }

            }
            // Reachable only with three pages, since tv_home_new is GONE otherwise and cannot be
            // tapped.
            2 -> {
                requireView().findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 2
                requireView().findViewById<TextView>(R.id.tv_home_nearby)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x32))
                requireView().findViewById<TextView>(R.id.tv_home_nearby)!!.setTypeface(Typeface.DEFAULT)

                requireView().findViewById<TextView>(R.id.tv_home_goddess)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x32))
                requireView().findViewById<TextView>(R.id.tv_home_goddess)!!.setTypeface(Typeface.DEFAULT)

                requireView().findViewById<TextView>(R.id.tv_home_new)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x48))
                requireView().findViewById<TextView>(R.id.tv_home_new)!!.setTypeface(Typeface.DEFAULT_BOLD)

                requireView().findViewById<View>(R.id.view_instructions_1)!!.visibility = View.GONE
                requireView().findViewById<View>(R.id.view_instructions_2)!!.visibility = View.GONE
                requireView().findViewById<View>(R.id.view_instructions_3)!!.visibility = View.VISIBLE
                if (!isThree) {
                    (mFragments[2] as UserListFragment).getData(NetBack.Type.TYPE_FIRST)
                    isThree = true
                }
            }
        }
    }

    /**
     * Routes all five header views to onClick; it needs the view created, as it runs inside
     * initialize.
     */
    fun setListener() {
        requireView().findViewById<TextView>(R.id.tv_home_nearby)!!.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_home_goddess)!!.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_home_new)!!.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_home_search)!!.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_home_navigation)!!.setOnClickListener(this)
    }


    /**
     * The three tab labels map to page indexes 0 to 2; search and navigation open other screens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_home_nearby -> selectPage(0)
            R.id.tv_home_goddess -> selectPage(1)
            R.id.tv_home_new -> selectPage(2)
            R.id.iv_home_search -> {
                SearchActivity.open(requireContext())
            }
            R.id.iv_home_navigation -> {
                onNavigation()
            }
        }
    }

    /**
     * 带上当前筛选条件打开 MoreActivity
     */
    private fun onNavigation() {
        // Passes the current filter state, so MoreActivity opens with the last sexType, area,
        // online value and city name.
        MoreActivity.open(requireActivity(), sexType, area, online, 0, 0, mCityName)
    }

    /**
     * Lets every page load again; the visible page, matched by list index against currentItem,
     * reloads fully, while the others only update.
     */
    fun update() {
        for (fragment: Fragment in mFragments) {
            val userListFragment = fragment as UserListFragment
            userListFragment.setCanStartLoadDataStatus(true)
            if (mFragments.indexOf(fragment) == requireView().findViewById<ViewPager>(R.id.viewPager)!!.currentItem) {
                // 当前页刷新数据
                userListFragment.refreshData()
            } else {
                // 其它页只更新
                userListFragment.update()
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the registration in initialize; an unregistered receiver would make this call
        // throw.
        requireContext().unregisterReceiver(receiver)
    }


}
