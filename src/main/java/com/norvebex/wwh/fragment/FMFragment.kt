/*
 * Shows a tabbed list screen. fillData turns a label-and-slide response into one FmListFragment
 * per label, puts them in a ViewPager and links the TabLayout to it. Listeners set in initialize
 * show a tip when the tab strip sits right under the top frame, collapse the app bar when the
 * parent layout is touched, and send banner taps to broadcasts or login. The publish popup fetches
 * program types once, caches them, then opens a grid dialog. Filter choices returned by
 * MoreActivity are kept in the mFilter fields and pushed to every child list fragment.
 */
package com.norvebex.wwh.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.norvebex.base.fragment.BaseFragment
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.lzy.okgo.model.Response
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SPUtils
import com.norvebex.im.adapter.ViewPagerAdapter
import com.norvebex.wwh.R
import com.norvebex.wwh.activity.LoginActivity
import com.norvebex.wwh.activity.MoreActivity
import com.norvebex.wwh.activity.ReleaseDynamicActivity
import com.norvebex.wwh.activity.ReleaseProgramActivity
import com.norvebex.wwh.adapter.FmTypeAdapter
import com.norvebex.wwh.entity.ELabelBlog
import com.norvebex.wwh.entity.FmBannerEntity
import com.norvebex.wwh.utils.SystemUtils
import com.norvebex.wwh.widget.CustomLinearLayout
import com.norvebex.wwh.widget.GridSpacingItemDecoration

class FMFragment : BaseFragment(), View.OnClickListener {

    /**
     * Child pages in label order, built by fillData and null until then. onActivityResult
     * dereferences it, so results must arrive after fillData has run.
     */
    private var mFragments: ArrayList<Fragment>? = null

    private var mQMUIPopup: QMUIPopup? = null
    /**
     * Program types from getActivityTop, cached after the first successful request. While null,
     * the publish click fetches before it shows anything.
     */
    private var mFmBannerEntity: FmBannerEntity? = null
    //筛选 性别
    var mFilterSex: Int = 0
    /**
     * Last time filter returned by MoreActivity. It is passed back when MoreActivity reopens and
     * is sent to each list fragment.
     */
    var mFilterTime: Int = 0
    //筛选 地区
    var mFilterArea: Int = 0
    /**
     * Area name returned under "area_name". It starts empty and is only sent back to MoreActivity.
     */
    var mFilterAreaName: String = ""
    /**
     * Response stored by fillData. setCurrentItem searches its labels, so fillData must run first.
     */
    private var mELabelBlog: ELabelBlog ?= null
    private var mViewPagerAdapter: ViewPagerAdapter? = null
    private var fragmentView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBaseView?.setHeader(null)
    }

    override fun createView(): Int {
        return R.layout.fragment_fm
    }

    /**
     * initView runs before the listeners are added, so banner and tab handlers are already wired
     * when scrolling starts.
     */
    override fun initialize() {
        initView()
        requireView().findViewById<AppBarLayout>(R.id.appbar_layout)!!.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {

                // Compares on-screen Y positions. Example: fl_top is at y=50 with height 100, and
                // the tab is at y=150; the tab is then pinned under the header and the tip shows.
                // Any other offset hides it, because the test is exact equality.
                val tabLocation = IntArray(2)
                val topLocation = IntArray(2)

                requireView().findViewById<FrameLayout>(R.id.fl_top)!!.getLocationOnScreen(topLocation)
                requireView().findViewById<TabLayout>(R.id.fm_tab_layout)!!.getLocationOnScreen(tabLocation)

                val y = tabLocation[1]
                val y1 = topLocation[1]

                if (y == (y1 + requireView().findViewById<FrameLayout>(R.id.fl_top)!!.height)) {
                    isShowTopTip(true)
                } else {
                    isShowTopTip(false)
                }
            }
        })
        // The listener gets every event of a gesture, not only the down, so setExpanded(false) is
        // called repeatedly while a finger moves.
        requireView().findViewById<CustomLinearLayout>(R.id.ll_parent)!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                // 消费触摸事件并收起 AppBarLayout
                requireView().findViewById<AppBarLayout>(R.id.appbar_layout)!!.setExpanded(false)
                return true
            }
        })
    }

    fun movePublishButton(dx: Float, dy: Float) {

    }

    override fun onClick(view: View) {
    }

    fun setListener() {

    }

    /**
     * Builds the publish popup anchored to publishView. The popup is stored in mQMUIPopup so both
     * item handlers can dismiss it before they navigate.
     */
    fun showPublish(publishView: View) {

        val context = requireContext()
        val convertView = View.inflate(context, R.layout.view_publish_popup, null)

        val programLL = convertView.findViewById<LinearLayout>(R.id.ll_publish_program)!!
        val dynamicsLL = convertView.findViewById<LinearLayout>(R.id.ll_publish_dynamics)!!

        // Dismisses the popup first, then opens the dynamic editor.
        dynamicsLL.setOnClickListener(object : OnDelayClickListener(){
            override fun onDelayClick(v: View) {
                if(mQMUIPopup!=null) mQMUIPopup!!.dismiss()
                ReleaseDynamicActivity.open(requireActivity())
            }

        })

            programLL.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(v: View) {
                    //我要发布
                    Log.e("FMFragment", "mFmBannerEntity" + mFmBannerEntity)
                    // 节目类型未加载时先请求，成功后再打开选择框
                    if (mFmBannerEntity == null) {
                        ApiRequest.obtain(mView).getActivityTop().execute(object : NetBack<FmBannerEntity>() {
                            override fun onSuccess(data: FmBannerEntity?, json: String?) {
                                mFmBannerEntity = data
                                onDelayClick(v)
                            }

                            override fun onError(response: Response<String>?, e: Exception?) {
                                ToastUtils.showShort(e?.message)
                            }
                        })
                        return
                    }
                    // A null or empty type list shows the error toast, and the popup stays open.
                    // Only the non-empty path dismisses it and opens the type dialog.
                    if (!mFmBannerEntity!!.data.isNullOrEmpty()) {
                        if (mQMUIPopup != null) {
                            mQMUIPopup!!.dismiss()
                        }

                        showProgramClass(mFmBannerEntity!!.data!!)
                    } else {
                        ToastUtils.showShort("解析数据错误，请重试...", Toast.LENGTH_SHORT)
                    }
                }

            })
        // Width and height come from dimension resources. The edge and offset values are dp
        // converted to pixels for the current display.
        val width = context.resources.getDimension(R.dimen.x324).toInt()
        val height = requireContext().resources.getDimension(R.dimen.y159).toInt()
        mQMUIPopup = QMUIPopups.popup(context, width, height)
                .preferredDirection(0)
                .view(convertView)
                .edgeProtection(QMUIDisplayHelper.dp2px(requireContext(), 20))
                .offsetX(QMUIDisplayHelper.dp2px(requireContext(), 20))
                .offsetYIfBottom(QMUIDisplayHelper.dp2px(requireContext(), 5))
                .shadow(true)
                .arrow(true)
                .animStyle(3)
                .show(publishView)

    }

    /**
     * Opens a dialog with a four-column grid of program types. A child-view tap on an item opens
     * ReleaseProgramActivity with that type's name and code plus the whole list, then hides the
     * dialog.
     */
    fun showProgramClass(mBannerEntity: ArrayList<FmBannerEntity.DataBean>) {
        val dialogUtil = DialogUtil.obtain(requireActivity(), R.layout.dialog_program)
        val dialogView = dialogUtil.view
        val ivClose = dialogView?.findViewById<ImageView>(R.id.iv_program_x)
        val rlList = dialogView?.findViewById<RecyclerView>(R.id.rv_program_list)

        val rlProgram = dialogView?.findViewById<RelativeLayout>(R.id.dialog_program)

        val programAdapter = FmTypeAdapter(mBannerEntity)
        // The grid never scrolls itself, so every type must fit inside the dialog layout.
        val layoutManager: GridLayoutManager = object : GridLayoutManager(requireContext(), 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rlList?.setLayoutManager(layoutManager)

        if (rlList != null) {
            // Keep this equal to the layout manager's 4 columns; otherwise spacing is worked out
            // for a different column count.
            val spanCount = 4
            val spacing = resources.getDimensionPixelSize(R.dimen.x34)
            val includeEdge = false
            rlList.addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, includeEdge))
        }
        rlList?.setItemAnimator(DefaultItemAnimator())

        rlList?.setAdapter(programAdapter)

        if (rlProgram != null) {
            // The dialog root's background is replaced with the bitmap SystemUtils builds from the
            // activity.
            val bitmap = SystemUtils.getInceptionScreen(requireActivity())
            val bd = BitmapDrawable(bitmap)

            rlProgram.background = bd
        }
        ivClose?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        dialogUtil.hide()
                    }

                }
        )

        programAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(baseQuickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, i: Int) {
                // Reads the tapped item by position from the adapter's data. toString on a null
                // labelName or labelCode yields the text "null" rather than throwing.
                val dataBean = baseQuickAdapter.data[i] as FmBannerEntity.DataBean
                ReleaseProgramActivity.open(requireActivity(),dataBean.labelName.toString(),dataBean.labelCode.toString(),mBannerEntity)
                dialogUtil.hide()
            }
        })
        dialogUtil.show()

    }

    private fun initView() {

        val filterBt = requireView().findViewById<TextView>(R.id.iv_filter)!!
        filterBt.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(v: View) {

                val activity = requireActivity()
               // The current filters are passed in so MoreActivity starts from them. The trailing
               // 66 is the request code that onActivityResult checks.
               MoreActivity.open(activity,mFilterSex,mFilterArea,0,1, mFilterTime,mFilterAreaName,66)
            }
        })

        val fmTabLayout = requireView().findViewById<TabLayout>(R.id.fm_tab_layout)!!
        fmTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The selected tab gets a fresh bold TextView. Clearing the custom view on unselect
            // returns the tab to its default look, and reselecting changes nothing.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val textView = createSelectTabView()
                textView.text = tab.text
                tab.setCustomView(textView)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.setCustomView(null)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // The first two banners only send broadcasts, "toVideo" and "toNear". Something outside
        // this fragment must receive and act on them.
        requireView().findViewById<LinearLayout>(R.id.ll_banner1)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(v: View) {
                requireActivity().sendBroadcast(Intent("toVideo"))
            }
        })

        requireView().findViewById<LinearLayout>(R.id.ll_banner2)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(v: View) {
                requireActivity().sendBroadcast(Intent("toNear"))
            }
        })

        requireView().findViewById<LinearLayout>(R.id.ll_banner3)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(v: View) {
                ToastUtils.showShort("功能开发中")
            }
        })

        requireView().findViewById<LinearLayout>(R.id.ll_banner4)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(v: View) {
                // An empty stored user string counts as logged out and opens login. Otherwise the
                // friend-rank broadcast is sent.
                if (SPUtils.obtainUser().isEmpty()) {
                    checkLogin(requireActivity())
                } else {
                    requireActivity().sendBroadcast(Intent("showFriendRank"))
                }
            }
        })
    }


    /**
     * 未登录时去登录
     */
    private fun checkLogin(activity: Activity) {
        LoginActivity.open(activity)
    }

    /**
     * Looks up tv_tip on each call. This runs on every app bar offset change.
     */
    fun isShowTopTip(isShow: Boolean) {
        val tipTV = requireView().findViewById<TextView>(R.id.tv_tip)!!
        tipTV.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Builds the custom view for a selected tab.
     */
    fun createSelectTabView(): TextView {
        val textView = TextView(requireContext())
        textView.setTextColor(ColorUtils.getColor(R.color.app_san))
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time, as it would be with SP.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen.x28))
        textView.typeface = Typeface.DEFAULT_BOLD
        textView.gravity = Gravity.CENTER
        return textView
    }

    override fun loadDataStart() {
        // Turns on the loading state, then requests labels and slides. The response goes to
        // BlogLabelCallback, which holds this fragment.
        mBaseView?.loading(true)
        ApiRequest.obtain(mView)
                .getBlogLabelAndSlide()
                .execute(BlogLabelCallback(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (fragmentView != null) {
            (fragmentView!!.parent as ViewGroup).removeView(fragmentView)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A 188 result goes only to the child fragment shown on the ViewPager's current page. The
        // page is found by matching the loop item's index in mFragments.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            for (fragment in mFragments!!) {
                if (requireView().findViewById<ViewPager>(R.id.fm_view_pager)!!.currentItem == mFragments!!.indexOf(fragment)) {
                    if (mFragments != null) {
                        fragment.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        }
        // The filter result must carry a non-null "area_name", or the call throws. Every child is
        // cast to FmListFragment; this holds because fillData adds nothing else.
        if (requestCode == 66 && resultCode == 66) {
            mFilterSex = data!!.getIntExtra("sexType", 0)
            mFilterArea = data.getIntExtra("area", 0)
            mFilterAreaName = data.getStringExtra("area_name")!!
            mFilterTime = data.getIntExtra("time", 0)
            for (fragment in mFragments!!) {
                (fragment as FmListFragment).update(mFilterSex, mFilterArea, mFilterTime)
            }
        }

    }

    /**
     * Selects the page of the first label whose name equals className. With no match the page
     * stays put. mELabelBlog and its label list must already be set.
     */
    fun setCurrentItem(className: String) {
        for (c in mELabelBlog?.data?.label!!) {
            if (c.labelName == className) {
                requireView().findViewById<ViewPager>(R.id.fm_view_pager)!!.currentItem = mELabelBlog?.data?.label!!.indexOf(c)
                break
            }
        }
    }



    /**
     * Titles and fragments are filled in the same loop, so tab i always shows label i and its
     * labelCode. Every slide picture and label name must be non-null.
     */
    fun fillData(data: ELabelBlog) {
        mELabelBlog = data
        val strings = ArrayList<String>()
        for (slideBean in data.data?.slide!!) {
            strings.add(slideBean.picture!!)
        }

        // A new list replaces the previous pages each time, so calling fillData again rebuilds the
        // adapter from scratch.
        mFragments = ArrayList()
        val titles = ArrayList<String>()

        for (labelBean in data.data?.label!!) {
            titles.add(labelBean.labelName!!)
            LogUtils.e(labelBean.labelName)
            LogUtils.e(labelBean.labelCode)
            if (mFragments != null) {
                mFragments!!.add(FmListFragment().setLabel(labelBean.labelCode))
            }
        }
        mViewPagerAdapter = ViewPagerAdapter(childFragmentManager, titles, mFragments)
        requireView().findViewById<ViewPager>(R.id.fm_view_pager)!!.adapter = mViewPagerAdapter
        // setupWithViewPager builds the tabs from the adapter's titles, so it must follow setting
        // the adapter.
        requireView().findViewById<TabLayout>(R.id.fm_tab_layout)!!.setupWithViewPager(requireView().findViewById(R.id.fm_view_pager))
    }

    /**
     * Moves the app bar by setting its behavior offset to minus ll_filter's y. For example, y=240
     * gives offset -240, which shifts the bar up until ll_filter reaches the top. Nothing changes
     * if the behavior is not an AppBarLayout.Behavior.
     */
    private fun scrollToTop() {
        val appBarLayout = requireView().findViewById<AppBarLayout>(R.id.appbar_layout)!!
        val layoutParams = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        if (behavior is AppBarLayout.Behavior) {
            val top = requireView().findViewById<LinearLayout>(R.id.ll_filter)!!
            val topBehavior = behavior
            topBehavior.topAndBottomOffset = -top.y.toInt()
        }
    }

}
