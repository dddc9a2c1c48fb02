/*
 * Lets a user fill in and publish a program: a theme, an address, desired partner types, a start
 * date, a time-of-day slot, two switches and a grid of picked images. Each field has its own
 * picker (popup, dialog, date picker or bottom sheet), which writes the visible text and, where
 * needed, an id field such as locationId, objectId or activityClassifyId. The release button runs
 * checkInfo, which requires every text to be non-empty, and then checkPermission. That step sets
 * up a UserPermissionCheck whose callbacks publish, open a membership or verification screen, or,
 * for one member state, charge a fee first. publish hands all values to ReleaseProgramPresenter,
 * which answers through onToast, onProgress and objectData.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lzy.okgo.model.Response
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.base.view.LoadView
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.ExpectAdapter
import com.norvebex.wwh.adapter.FmTypeAdapter
import com.norvebex.wwh.adapter.ReleaseDynamicAddImageAdapter
import com.norvebex.wwh.adapter.TimeAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.DesiredObject
import com.norvebex.wwh.entity.EAddress
import com.norvebex.wwh.entity.FmBannerEntity
import com.norvebex.wwh.presenter.ReleaseProgramPresenter
import com.norvebex.wwh.utils.PayUtil
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.utils.SystemUtils
import com.norvebex.wwh.utils.UserPermissionCheck
import com.norvebex.wwh.widget.AddressSelectPopup
import com.norvebex.wwh.widget.GridSpacingItemDecoration
import com.norvebex.wwh.widget.LinearLayoutItemDecoration
import com.norvebex.wwh.widget.PayWayDialog

import kotlinx.android.synthetic.main.activity_release_program.*

import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * Screen that collects the program fields and implements the presenter's Listener callbacks.
 */
class ReleaseProgramActivity : BaseActivity(), ReleaseProgramPresenter.Listener {

    /**
     * Created in init and destroyed in onDestroy; every server step of publishing goes through it.
     */
    private var presenter: ReleaseProgramPresenter? = null
    private var adapter: ReleaseDynamicAddImageAdapter? = null
    /**
     * Image paths plus the literal marker "Add", which the adapter shows as the add-image cell;
     * while there is room it is kept as the last entry.
     */
    private var allList = ArrayList<String>()
    var mLoadView: LoadView? = null
    private var mAddressSelectPopup: AddressSelectPopup? = null
    /**
     * Set only by the address popup's listener; stays 0 until an address is chosen.
     */
    private var locationId = 0
    /**
     * Ids of the chosen desired objects, kept in step with objectData by name in
     * onItemChildClick2; this list is not cleared when the dialog closes.
     */
    private var objectId = ArrayList<String>()
    private var expectAdapter: ExpectAdapter? = null
    private var timeAdapter: TimeAdapter? = null
    /**
     * Theme choices passed in by open, shown in the grid of showProgramWindow.
     */
    private var typeList: ArrayList<FmBannerEntity.DataBean>? = null
    /**
     * Starts from the intent extra and is replaced when a theme is picked in showProgramWindow.
     */
    private var activityClassifyId: String = ""
    /**
     * Bitmap used as the theme popup's background; recycled when that popup is dismissed.
     */
    private var localBit: Bitmap? = null
    /**
     * The three date fields are captured once in init and used as the date picker's initial date;
     * month is 0-based as returned by Calendar.
     */
    private var mYear: Int = 0//当前年
    private var month: Int = 0//当前月
    private var day: Int = 0//当前日

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_release_program)
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Reads the extras written by open, styles the status bar, builds the image grid, starts the
     * presenter and records today's date.
     */
    fun init() {
        val intent = intent
        tv_release_program_title.text = intent.getStringExtra("typeName")
        // The non-null assertion makes a missing activityClassifyId extra throw here.
        activityClassifyId = intent.getStringExtra("activityClassifyId")!!
        // The cast is to a non-null list, so a null typeList extra fails at this line.
        typeList = intent.getSerializableExtra("typeList") as ArrayList<FmBannerEntity.DataBean>

        val window = window
        window.statusBarColor = Color.WHITE// 状态栏颜色
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)

        onImg()

        presenter = ReleaseProgramPresenter(this)
        presenter?.init()

        val calendar = Calendar.getInstance()
        mYear = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        day = calendar.get(Calendar.DAY_OF_MONTH)

        // The hint is shown only when the stored sex value is 1; it is INVISIBLE rather than GONE
        // otherwise, so its space stays in the layout.
        if (SP.get().getInt("USER_SEX_NORVEBEX") == 1) {
            tv_hint.visibility = View.VISIBLE
        } else {
            tv_hint.visibility = View.INVISIBLE
        }
    }

    /**
     * Switches on the clicked view's id; each branch opens the matching picker or starts the
     * release check.
     */
    override fun widgetClick(v: View) {
        when (v.id) {
            //完成按钮
            R.id.iv_release_program_finish -> {
                finish()
            }
            //发布节目
            R.id.tv_release -> {
                checkInfo()
            }
            //节目主题
            R.id.tv_release_program_title -> {
                showProgramWindow()
            }
            //地址
            R.id.tv_release_program_address -> {
                // The popup and its listeners are built once, on the first tap; later taps reuse
                // the same instance.
                if (mAddressSelectPopup == null) {
                    mAddressSelectPopup = AddressSelectPopup.get(this)
                    mAddressSelectPopup?.setOnSelectListener(object : AddressSelectPopup.OnSelectListener {
                        // Stores both the visible name and the id that publish later sends.
                        override fun onSelect(eAddress: EAddress.DataBean.ChildBean) {
                            tv_release_program_address.text = eAddress.locationName
                            locationId = eAddress.locationId
                        }
                    })
                    mAddressSelectPopup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
                        override fun onDismiss() {
                        }
                    })
                    if (mAddressSelectPopup != null) {
                        mAddressSelectPopup?.show(relativeLayout, "0")
                    }
                } else {
                    mAddressSelectPopup?.show(relativeLayout, "0")
                }
            }
            //期望对象
            R.id.tv_release_program_expect -> {
                presenter?.desiredObject()
            }
            //开始时间
            R.id.tv_release_program_start -> {
                //因为月份从0-11，所以显示的时候，一般+1
                val datePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, anInt, anInt1, anInt2 ->
                    val m: Int = anInt1 + 1
                    // Month and day are padded to two digits, so every branch gives year-MM-dd;
                    // for example month index 2 and day 5 become 03 and 05.
                    if (m < 10 && anInt2 >= 10) {
                        tv_release_program_start.text = "$anInt-0$m-$anInt2"
                    } else if (m >= 10 && anInt2 < 10) {
                        tv_release_program_start.text = "$anInt-$m-0$anInt2"
                    } else if (m < 10 && anInt2 < 10) {
                        tv_release_program_start.text = "$anInt-0$m-0$anInt2"
                    } else {
                        tv_release_program_start.text = "$anInt-$m-$anInt2"
                    }
                }, mYear, month, day)
                // 获取DatePickerDialog组件
                val datePicker = datePickerDialog.datePicker
                // Dates before now cannot be picked.
                datePicker.minDate = System.currentTimeMillis()
                datePickerDialog.show()
            }
            //结束时间
            R.id.tv_release_program_end -> {
                // The end field takes a time-of-day label from a bottom sheet, not a date.
                onTime()
            }
        }
    }

    /**
     * Asks the server for the fee order, then acts on the pay method. Codes "1" and "2" pass the
     * returned json to PayUtil as Alipay or WeChat and publish only when that payment reports
     * success. Code "3" publishes as soon as the request succeeds, without PayUtil.
     */
    fun postActivityFee(pay_method: String) {
        ApiRequest.obtain(this).postActivityFee(pay_method + "", "0")
            .execute(object : NetBack<Any>(NetBack.Config.create().setActivity(this).setShowLoadView(true)) {
                override fun onSuccess(t: Any?, json: String) {
                    when (pay_method) {
                        "1" -> {
                            PayUtil.obtain(WeakReference(this@ReleaseProgramActivity), PayUtil.Type.ALIPAY).pay(json)
                                    .setOnResultListener(object : PayUtil.OnResultListener {
                                        override fun success() {
                                            publish()
                                        }

                                        override fun fail() {
                                            ToastUtils.showShort("支付失败")
                                        }
                                    })
                        }
                        "2" -> {
                            PayUtil.obtain(WeakReference(this@ReleaseProgramActivity), PayUtil.Type.WECHAT).pay(json)
                                    .setOnResultListener(object : PayUtil.OnResultListener {
                                        override fun success() {
                                            publish()
                                        }

                                        override fun fail() {
                                            ToastUtils.showShort("支付失败")
                                        }
                                    })
                        }
                        "3" -> {
                            publish()
                        }
                    }
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    // A failed fee request only shows the exception message; nothing is published.
                    ToastUtils.showShort(e?.message)
                }
            })
    }

    /**
     * 发布节目权限检查
     */
    private fun checkPermission() {
        //用户性别是男还是女
        val userSex = SP.get().getInt("USER_SEX_NORVEBEX", 0)
        // vip and title hold the dialog texts; when sex is 1 and IS_VIP is neither 0 nor 2 both
        // stay empty.
        var vip = ""
        var title = ""
        if (userSex == 1) {
            if (SP.get().getInt("IS_VIP") == 0) {
                vip = "马上开通会员"
                title = "开通会员免费发布精彩节目"
            } else if (SP.get().getInt("IS_VIP") == 2) {
                vip = "开通会员，免费解锁"
                title = "发布节目需支付12元"
            }
        } else {
            vip = "去认证"
            title = "真人或女神才可发布节目"
        }
        val userPermissionCheck = UserPermissionCheck(this).setVip(vip).setTitle(title)
        // Only sex 1 with IS_VIP 2 gets the pay button, which opens PayWayDialog at the same 12
        // amount and maps WeChat to "2", Alipay to "1" and gold to "3" for postActivityFee.
        if (userSex == 1 && SP.get().getInt("IS_VIP") == 2) {
            userPermissionCheck.setApply("马上支付", View.OnClickListener {
                PayWayDialog.obtain(this, "￥12")
                    .setOnSelectPayWayListener(object : PayWayDialog.OnSelectPayWayListener {
                        override fun wechat() {
                            postActivityFee("2")
                        }

                        override fun alipay() {
                            postActivityFee("1")
                        }

                        override fun gold() {
                            postActivityFee("3")
                        }
                    }).show()
            })
        }
        /**
         * 权限检查监听器
         */
        val onResultListener = object : UserPermissionCheck.OnResultListener {
            /**
             * 允许
             */
            override fun onGranted() {
                // Granted means publishing at once, with no fee step.
                publish()
            }

            /**
             * 申请权限
             */
            override fun onClickRequest() {
                // The request button leads sex 1 to the membership screen and others to
                // verification, matching the texts chosen above.
                if (userSex == 1) {
                    OpenVipActivity.open(this@ReleaseProgramActivity)
                } else {
                    AuthenticationActivity.open(this@ReleaseProgramActivity)
                }
            }
        }
        userPermissionCheck.setOnResultListener(onResultListener).check()
    }

    /**
     * Reached from the granted callback or after a fee succeeds; it gathers the current field
     * values and hands them to the presenter.
     */
    fun publish() {
        val tvReleaseProgramStart = tv_release_program_start.text.toString()
        val start = tvReleaseProgramStart.trim()
        val tvReleaseProgramEnd = tv_release_program_end.text.toString()
        val end = tvReleaseProgramEnd.trim()
        // Each switch is sent as 1 when checked and 0 otherwise.
        var returnWay =
            if (sv_perfect_info_switch1.isChecked) {
                1
            } else {
                0
            }
        var hourse =
            if (sv_perfect_info_switch2.isChecked) {
                1
            } else {
                0
            }
        // allList is passed as is, including the "Add" marker when it is present; the title and
        // address are read only as the ids activityClassifyId and locationId.
        presenter?.displayImage(allList, activityClassifyId, locationId, objectId, start, end, returnWay, hourse)
    }

    /**
     * Checks fields in screen order and toasts about the first empty one; only when all five texts
     * are non-empty does it go on to checkPermission.
     */
    private fun checkInfo() {
        val tvReleaseProgramTitle = tv_release_program_title.text.toString()
        val activityTitle = tvReleaseProgramTitle.trim()
        val tvReleaseProgramAddress = tv_release_program_address.text.toString()
        val siteName = tvReleaseProgramAddress.trim()
        val tvReleaseProgramExpect = tv_release_program_expect.text.toString()
        val objectDate = tvReleaseProgramExpect.trim()
        val tvReleaseProgramStart = tv_release_program_start.text.toString()
        val start = tvReleaseProgramStart.trim()
        val tvReleaseProgramEnd = tv_release_program_end.text.toString()
        val end = tvReleaseProgramEnd.trim()

        if (TextUtils.isEmpty(activityTitle)) {
            showToast("请选择节目主题")
            return
        }
        if (TextUtils.isEmpty(siteName)) {
            showToast("请选择地点")
            return
        }
        if (TextUtils.isEmpty(objectDate)) {
            showToast("请选择期望对象")
            return
        }
        if (TextUtils.isEmpty(start)) {
            showToast("请选择日期")
            return
        }
        if (TextUtils.isEmpty(end)) {
            showToast("请选择时间")
            return
        }
        checkPermission()
    }

    /**
     * Every tappable field shares mOnDelayClickListener; widgetClick tells them apart by view id.
     */
    override fun setListener() {
        iv_release_program_finish.setOnClickListener(mOnDelayClickListener)
        tv_release_program_address.setOnClickListener(mOnDelayClickListener)
        tv_release_program_start.setOnClickListener(mOnDelayClickListener)
        tv_release_program_end.setOnClickListener(mOnDelayClickListener)
        tv_release_program_title.setOnClickListener(mOnDelayClickListener)
        tv_release_program_expect.setOnClickListener(mOnDelayClickListener)
        tv_release.setOnClickListener(mOnDelayClickListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.also {
            it.destroy()
        }
    }

    /**
     * Adds the "Add" marker so a fresh list shows a single add cell, then builds the three-column
     * non-scrolling grid once or refreshes it with the same list.
     */
    private fun onImg() {
        allList.add("Add")
        if (adapter == null) {
            adapter = ReleaseDynamicAddImageAdapter(allList)
            val gridManager = object : GridLayoutManager(this@ReleaseProgramActivity, 3) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            rv_release_program_list.layoutManager = gridManager
            rv_release_program_list.addItemDecoration(GridSpacingItemDecoration(3, resources.getDimensionPixelSize(R.dimen.x20), false))
            rv_release_program_list.itemAnimator = DefaultItemAnimator()
            rv_release_program_list.adapter = adapter
        } else {
            adapter!!.setNewData(allList)
        }
        onItemChildClick()
    }

    private fun onItemChildClick() {
        adapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // Every entry is a String, either a path or the marker.
                val o = adapter.data[i] as String
                when (view.id) {
                    R.id.imageView -> {
                        if ("Add" == o) {
                            // Asks for as many images as there are free slots: the marker counts
                            // as one entry, so with 2 images the size is 3 and 6 - 3 + 1 = 4.
                            PictureUtil.selectImage(this@ReleaseProgramActivity, 6 - allList.size + 1)
                        } else {
                            // The preview receives only real paths, without the marker, together
                            // with the tapped position i.
                            val list = ArrayList<String>()
                            for (i in 0 until allList.size) {
                                if (!allList[i].contains("Add")) {
                                    list.add(allList[i])
                                }
                            }
                            PrivacyReleaseActivity.open(this@ReleaseProgramActivity, list, i)
                        }
                    }
                    R.id.image_clean -> {
                        // Removes by value, so the first matching path goes.
                        allList.remove(o as String)
                        // After a removal there is room again, so the marker is appended if it is
                        // missing; two images give size 2, which is below 6, so "Add" is appended.
                        if (allList.size < 6) {
                            if (!allList.contains("Add")) {
                                allList.add("Add")
                            }
                        }
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Only picker results with RESULT_OK are handled; other request codes and cancels leave the
     * list unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                    val list2 = ArrayList<String>()
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    if (selectList != null && !selectList.isEmpty()) {
                        for (media in selectList) {
                            // Only entries whose mime type counts as an image are added; each is
                            // turned into a real path first, and the non-null assertion makes a
                            // null path throw.
                            if (PictureMimeType.isHasImage(media.mimeType)) {
                                val path = PathUtil.getRealPathFromUri(media.path)
                                list2.add(path!!)
                            }
                        }
                        allList.addAll(list2)
                        // Moves the marker to the end, or drops it when the list is full; for
                        // example 3 images plus marker and 3 new picks give 7 entries, 6 after
                        // removing "Add", so no marker returns.
                        if (allList.contains("Add")) {
                            allList.remove("Add")
                            if (allList.size < 6) {
                                allList.add("Add")
                            }
                        }
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Wrapped in runOnUiThread so the presenter may call it from any thread; a null message shows
     * as an empty toast.
     */
    override fun onToast(content: String?) {
        runOnUiThread(object : Runnable {
            override fun run() {
                showToast(content ?: "")
            }
        })
    }

    /**
     * While b is true the release button is disabled and a LoadView is shown with the listed views
     * disabled; false re-enables the button and hides the view.
     */
    override fun onProgress(b: Boolean) {
        runOnUiThread(object : Runnable {
            override fun run() {
                tv_release.isEnabled = !b
                if (b) {
                    mLoadView = LoadView.obtain(this@ReleaseProgramActivity)
                        .show()
                        .setViewEnabled(false, R.id.iv_release_program_finish, R.id.tv_foboth, 2131297659)
                } else {
                    mLoadView?.hide()
                }
            }
        })
    }

    /**
     * 期望对象
     */
    private var objectData: ArrayList<String> = ArrayList()

    /**
     * Called with the options list from presenter.desiredObject; it first rebuilds objectData from
     * the current text so earlier picks show as selected, e.g. "A/B" gives [A, B] and empty pieces
     * are skipped.
     */
    override fun objectData(data: List<DesiredObject>) {
        val tvReleaseProgramExpect = tv_release_program_expect.text.toString()
        val split = tvReleaseProgramExpect.trim().split("/")
        for (i in split.indices) {
            if ("" != split[i]) {
                objectData.add(split[i])
            }
        }
        showExpectDialog(data)
    }

    /**
     * Builds a non-cancelable dialog from view_expect; the content view is set after show, and
     * only when the dialog has a window.
     */
    private fun showExpectDialog(data: List<DesiredObject>) {
        val context = this
        val builder = AlertDialog.Builder(context)
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.view_expect, null, false)
        val tv_expect_ok = view.findViewById<TextView>(R.id.tv_expect_ok)!!
        val tv_expect_cancel = view.findViewById<TextView>(R.id.tv_expect_cancel)!!
        val rv_expect_list = view.findViewById<RecyclerView>(R.id.rv_expect_list)!!
        builder.setCancelable(false)
        val dialog = builder.create()
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            dialogWindow.setContentView(view)
        }

        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                objectData.clear()
            }
        })
        //取消
        tv_expect_cancel.setOnClickListener(object : View.OnClickListener {
            // Cancel still writes the current picks to the field, joined with "/" the same way as
            // OK, or clears the field when none are picked.
            override fun onClick(v: View) {
                dialog.dismiss()
                if (objectData.size > 0) {
                    if (objectData.contains("/")) {
                        objectData.remove("/")
                    }
                    var string = ""
                    for (i in 0 until objectData.size) {
                        // Joins with "/" and no trailing slash: [A, B, C] becomes "A/B/C".
                        string += if (objectData.size - 1 == i) {
                            objectData[i]
                        } else {
                            objectData[i] + "/"
                        }
                    }
                    tv_release_program_expect.text = string
                } else {
                    tv_release_program_expect.text = ""
                }
            }
        })
        //确定
        tv_expect_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // OK requires at least one pick; with none it toasts and leaves the dialog open.
                if (objectData.size > 0) {
                    if (objectData.contains("/")) {
                        objectData.remove("/")
                    }
                    var string = ""

                    for (i in 0 until objectData.size) {
                        string += if (objectData.size - 1 == i) {
                            objectData[i]
                        } else {
                            objectData[i] + "/"
                        }
                    }
                    tv_release_program_expect.text = string
                    dialog.dismiss()
                } else {
                    showToast("请选择期望对象")
                }
            }
        })
        expectAdapter = ExpectAdapter(data)
        if (expectAdapter != null) {
            // The adapter receives objectData so it can reflect the current picks.
            expectAdapter!!.onList(objectData)
        }
        val manager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rv_expect_list.layoutManager = manager
        rv_expect_list.addItemDecoration(LinearLayoutItemDecoration(RecyclerView.VERTICAL, resources.getDimensionPixelSize(R.dimen.x1)))
        rv_expect_list.itemAnimator = DefaultItemAnimator()
        if (expectAdapter != null) {
            rv_expect_list.adapter = expectAdapter
        }

        onItemChildClick2()
    }

    /**
     * Tapping an option toggles it by name: a name already picked is removed together with its id,
     * otherwise both are added; the list is then redrawn.
     */
    private fun onItemChildClick2() {
        if (expectAdapter != null) {
            expectAdapter!!.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                    val desiredObject = adapter.data[i] as DesiredObject
                    val theme = desiredObject.objectClassifyName
                    if (objectData.contains(theme)) {
                        objectId.remove(desiredObject.objectClassifyId)
                        objectData.remove(theme)
                    } else {
                        objectId.add(desiredObject.objectClassifyId)
                        objectData.add(theme)
                    }
                    expectAdapter?.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Opens a full-screen popup below relativeLayout with a four-column grid of typeList; picking
     * a theme writes its name and label code and closes the popup.
     */
    private fun showProgramWindow() {
        val context = this
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_program, null, false)
        val dialog_program = inflate.findViewById<RelativeLayout>(R.id.dialog_program)!!
        val iv_program_x = inflate.findViewById<ImageView>(R.id.iv_program_x)!!
        val rv_program_list = inflate.findViewById<RecyclerView>(R.id.rv_program_list)!!
        val manager = object : GridLayoutManager(context, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val typeAdapter = FmTypeAdapter(typeList)
        rv_program_list.layoutManager = manager
        rv_program_list.addItemDecoration(GridSpacingItemDecoration(4, resources.getDimensionPixelSize(R.dimen.x34), false))
        rv_program_list.itemAnimator = DefaultItemAnimator()
        rv_program_list.adapter = typeAdapter
        val popupWindow = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.showAsDropDown(relativeLayout, 0, 0)
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // The background bitmap is recycled on every dismiss, whether by the close icon, a
                // pick or an outside touch.
                if (localBit != null) {
                    if (localBit != null) localBit?.recycle()
                }
            }
        })
        // Assigned after the popup is shown; the dismiss listener reads the field only later, when
        // the popup closes.
        localBit = SystemUtils.getInceptionScreen(this)
        dialog_program.background = BitmapDrawable(localBit)
        iv_program_x.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                popupWindow.dismiss()
            }
        })

        typeAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                val bean = adapter.data[i] as FmBannerEntity.DataBean

                tv_release_program_title.text = bean.labelName
                // labelCode is turned into a String because activityClassifyId holds text.
                activityClassifyId = bean.labelCode.toString() + ""
                popupWindow.dismiss()
            }
        })
    }

    private var mQMUIBottomSheet: QMUIBottomSheet? = null

    /**
     * Creates a new bottom sheet on each call, sets it to 350 dp high and lists seven fixed
     * time-of-day labels.
     */
    private fun onTime() {
        val context = this
        val view = LayoutInflater.from(context).inflate(R.layout.view_time, null, false)

        mQMUIBottomSheet = QMUIBottomSheet(context)
        if (mQMUIBottomSheet != null) {
            mQMUIBottomSheet?.rootView?.removeAllViews()
        }
        mQMUIBottomSheet?.addContentView(view)
        mQMUIBottomSheet?.rootView?.layoutParams?.height = SizeUtils.dp2px(350f)
        mQMUIBottomSheet?.show()

        val time_list = view.findViewById<RecyclerView>(R.id.rv_time_list)!!
        val strings = ArrayList<String>()
        strings.add("一整天")
        strings.add("凌晨")
        strings.add("上午")
        strings.add("中午")
        strings.add("下午")
        strings.add("晚上")
        strings.add("通宵")
        timeAdapter = TimeAdapter(strings)
        time_list.layoutManager = LinearLayoutManager(context)
        time_list.addItemDecoration(LinearLayoutItemDecoration(RecyclerView.VERTICAL, 0))
        time_list.itemAnimator = DefaultItemAnimator()
        time_list.adapter = timeAdapter
        onTimeItemChildClick()
    }


    /**
     * The chosen label is written as-is into the end field, which checkInfo only tests for being
     * non-empty.
     */
    private fun onTimeItemChildClick() {
        timeAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                val s = adapter.data[i] as String
                tv_release_program_end.text = s
                mQMUIBottomSheet?.dismiss()
            }
        })
    }

    companion object {
        /**
         * Starts the screen with the three extras that init reads; activityClassifyId and typeList
         * must be present or init throws.
         */
        fun open(context: Activity, typeName: String, activityClassifyId: String, typeList: ArrayList<FmBannerEntity.DataBean>?) {
            var intent = Intent()
            intent.putExtra("typeName", typeName)
            intent.putExtra("activityClassifyId", activityClassifyId)
            intent.putExtra("typeList", typeList as Serializable?)
            intent.setClass(context, ReleaseProgramActivity::class.java)
            context.startActivity(intent)
        }
    }
}
