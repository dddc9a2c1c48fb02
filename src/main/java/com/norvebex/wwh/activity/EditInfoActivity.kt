/*
 * Lets the user fill in or edit their profile, either completing it for the first time or updating
 * an existing one. The presenter loads data through init() and calls back onData(), which stores
 * the option lists and, in update mode, fills in every field. Pickers for address and occupation
 * open other activities, and onActivityResult writes their choices back into the view and into
 * addressList and occupationId. Birthday, height and weight are chosen in place through a date
 * dialog or a bottom-sheet list. A save click validates the required fields and sends everything
 * to presenter.editUser, and onProgress shows or hides a loading dialog around the request.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.utils.SP
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.TimeAdapter
import com.norvebex.wwh.entity.ActivityClass
import com.norvebex.wwh.entity.DesiredObject
import com.norvebex.wwh.entity.Occupation
import com.norvebex.wwh.entity.UserInfo
import com.norvebex.wwh.entity.UserInfoLocation
import com.norvebex.wwh.presenter.EditInfoPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.widget.LinearLayoutItemDecoration
import java.util.Calendar

class EditInfoActivity : BaseActivity(), EditInfoPresenter.Listener {

    /**
     * Loading dialog created by onProgress(true) and dismissed by onProgress(false); it stays null
     * until the first save starts.
     */
    var mQMUITipDialog: QMUITipDialog? = null

    /**
     * Mode reported by the presenter in onData; it is compared with TYPE_UPDATE to choose between
     * first-time fill and edit.
     */
    private var sexType: Int = 0
    /**
     * Value read from SP in onCreate; 1 shifts the height and weight picker ranges upward in
     * onTime.
     */
    private var sex: Int = 0
    private var presenter: EditInfoPresenter? = null
    /**
     * Location options from onData; a tap on the address field needs them loaded, because of the
     * non-null assertion.
     */
    private var location: ArrayList<UserInfoLocation>? = null
    private var activityClass: List<ActivityClass>? = null
    private var desiredObject: List<DesiredObject>? = null
    /**
     * Occupation options from onData; they are passed to OccupationActivity.
     */
    private var occupation = arrayListOf<Occupation>()
    /**
     * IDs of the chosen living place; they are sent to editUser as they are, so they stay empty
     * until onData (update mode) or an address result sets them.
     */
    private var addressList = arrayListOf<String>()
    /**
     * Chosen occupation ID, 0 until it is loaded or picked; the occupation text alone is what
     * validation checks.
     */
    private var occupationId: Int = 0
    private var popupWindow: PopupWindow? = null
    private var timeAdapter: TimeAdapter? = null
    /**
     * A new sheet is created on every height or weight tap; this keeps the latest one so an item
     * click can dismiss it.
     */
    private var mQMUIBottomSheet: QMUIBottomSheet? = null
    /**
     * Date fields start at today in onCreate, but each birthday tap overwrites them with the date
     * 18 years back.
     */
    private var year: Int = 0
    private var month: Int = 0
    private var day: Int = 0
    override fun createView(): Int = R.layout.activity_edit_info

    companion object {
        /**
         * 0 为首次完善资料
         * 1 为更新资料
         */
        val TYPE_SAVE = 0
        var TYPE_UPDATE = 1
        /**
         * Starts the screen with the mode and the user entity as extras; the entity must be a type
         * Intent.putExtra accepts.
         */
        fun open(context: Activity, type: Int, entity: UserInfo) {
            val i = Intent()
            i.putExtra("type", type)
            i.putExtra("entity", entity)
            i.setClass(context, EditInfoActivity::class.java)
            context.startActivity(i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing null to setHeader removes the base header; this screen uses its own title view,
        // tv_edit_title.
        mBaseView?.setHeader(null)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        presenter = EditInfoPresenter(this)
        // init() triggers loading, and the results arrive later through onData, which fills the
        // views.
        presenter?.init()
        val caledar = Calendar.getInstance()
        year = caledar.get(Calendar.YEAR)
        month = caledar.get(Calendar.MONTH)
        day = caledar.get(Calendar.DAY_OF_MONTH)
        // The stored sex decides the height and weight ranges in onTime.
        sex = SP.get().getInt("USER_SEX_NORVEBEX")
    }

    /**
     * Every click registered in setListener ends up here through mOnDelayClickListener, and the
     * view ID picks the action.
     */
    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_edit_finish -> {
                finish()
            }
            R.id.tv_edit_address -> {
                val addressField = findViewById<TextView>(R.id.tv_edit_address)!!
                val string = addressField.getText().toString().trim()
                // The displayed address is split on "/" and empty pieces are dropped, so "A//B"
                // gives [A, B] and an empty field gives an empty list.
                val dz = string.split("/")
                val lists: ArrayList<String> = arrayListOf()
                for (i in dz.indices) {
                    if ("" != dz[i]) {
                        lists.add(dz[i])
                    }
                }
                // Throws if onData has not stored location yet.
                AddressActivity.open(this, location!!, lists)
            }
            R.id.tv_edit_occupation -> {
                val occupationField = findViewById<TextView>(R.id.tv_edit_occupation)!!
                val occupations = occupationField.getText().toString().trim()
                // Passes the current occupation text so the picker can start from the existing
                // choice.
                OccupationActivity.open(this, occupation, occupations)
            }
            R.id.tv_edit_birthday -> {
                val cal = Calendar.getInstance()// 生成Calendar实例
                // Moves the calendar back 18 years; the month and day stay as they are, so cal
                // becomes this same day 18 years earlier.
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 18)      //年设置
                cal.set(Calendar.MONTH, cal.get(Calendar.MONTH))        //月设置
                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH))//日设置

                // The dialog opens on the same date that is used as its upper limit below.
                year = cal.get(Calendar.YEAR)
                month = cal.get(Calendar.MONTH)
                day = cal.get(Calendar.DAY_OF_MONTH)

                val datePickerDialog = DatePickerDialog(
                    this,
                    AlertDialog.THEME_HOLO_LIGHT,
                    DatePickerDialog.OnDateSetListener { _, year, month, day ->
                        val currentTimeYear = year
                        // DatePicker months start at zero, so one is added before formatting.
                        val currentTimeMonth = month + 1
                        val currentTimeDay = day
                        // The four branches add a leading zero to whichever of month or day is
                        // below 10; year Y with month index 2 and day 7 gives "Y-03-07".
                        if (currentTimeMonth < 10 && currentTimeDay >= 10) {
                            findViewById<TextView>(R.id.tv_edit_birthday)!!.text = "$currentTimeYear-0$currentTimeMonth-$currentTimeDay"
                        } else if (currentTimeMonth >= 10 && currentTimeDay < 10) {
                            findViewById<TextView>(R.id.tv_edit_birthday)!!.text = "$currentTimeYear-$currentTimeMonth-0$currentTimeDay"
                        } else if (currentTimeMonth < 10 && currentTimeDay < 10) {
                            findViewById<TextView>(R.id.tv_edit_birthday)!!.text = "$currentTimeYear-0$currentTimeMonth-0$currentTimeDay"
                        } else {
                            findViewById<TextView>(R.id.tv_edit_birthday)!!.text = "$currentTimeYear-$currentTimeMonth-$currentTimeDay"
                        }
                    }, year, month, day
                )

                // 最晚只能选到 18 年前的今天
                datePickerDialog.datePicker.maxDate = cal.timeInMillis
                datePickerDialog.show()
            }
            R.id.tv_edit_height -> {
                // onTime(1) opens the height list.
                onTime(1)
            }
            R.id.tv_edit_weight -> {
                // onTime(2) opens the weight list.
                onTime(2)
            }
            // Save button for first-time completion, where nickname, city, birthday, occupation,
            // height and weight must all be filled in.
            R.id.tv_perfect_info_preservation -> {
                val nameField = findViewById<EditText>(R.id.et_edit_name)!!
                // 昵称
                val names = nameField.getText().toString().trim()
                // 常驻城市
                val addressField = findViewById<TextView>(R.id.tv_edit_address)!!
                // Only the display text is validated; the IDs actually sent are addressList and
                // occupationId.
                val address = addressField.getText().toString().trim()
                // 生日
                val birthdayField = findViewById<TextView>(R.id.tv_edit_birthday)!!
                val birthdays = birthdayField.getText().toString().trim()
                // 职业
                val occupationField = findViewById<TextView>(R.id.tv_edit_occupation)!!
                val occupations = occupationField.getText().toString().trim()
                // 微信
                val wxField = findViewById<EditText>(R.id.et_edit_wx)!!
                val wx = wxField.getText().toString().trim()
                // qq
                val qqFiled = findViewById<EditText>(R.id.et_edit_qq)!!
                val qq = qqFiled.getText().toString().trim()
                // 身高
                val heightsField = findViewById<TextView>(R.id.tv_edit_height)!!
                val heights = heightsField.getText().toString().trim()
                // 体重
                val weightsField = findViewById<TextView>(R.id.tv_edit_weight)!!
                val weights = weightsField.getText().toString().trim()
                // 自我介绍
                val introduceField = findViewById<EditText>(R.id.et_edit_introduce)!!
                val introduce = introduceField.getText().toString().trim()
                // 隐藏联系方式
                val hideContactField = findViewById<Switch>(R.id.sv_edit_swith)!!
                // The switch is sent as 1 when checked and 0 otherwise, the same encoding onData
                // reads back from hideContact.
                val hideContact = if (hideContactField.isChecked) 1 else 0

                // 验证 昵称 居住城市 生日 职业 身高 体重 必填
                if (TextUtils.isEmpty(names)) {
                    ToastUtils.showShort("请输入昵称")
                } else if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShort("请选择常驻城市")
                } else if (TextUtils.isEmpty(birthdays)) {
                    ToastUtils.showShort("请选择生日")
                } else if (TextUtils.isEmpty(occupations)) {
                    ToastUtils.showShort("请选择职业")
                } else if (TextUtils.isEmpty(heights)) {
                    ToastUtils.showShort("请选择身高")
                } else if (TextUtils.isEmpty(weights)) {
                    ToastUtils.showShort("请选择体重")
                } else {
                    // Height and weight are sent as displayed, unit suffix included, for example
                    // "170cm".
                    presenter?.editUser(
                        names, occupationId, hideContact,
                        addressList, birthdays, wx, qq,
                        heights, weights, introduce
                    )
                }
            }
            // Save button for update mode; unlike the first-time button, height and weight may be
            // left empty here.
            R.id.tv_edit_preservation -> {
                val nameField = findViewById<EditText>(R.id.et_edit_name)!!
                // 昵称
                val names = nameField.getText().toString().trim()
                // 常驻城市
                val addressField = findViewById<TextView>(R.id.tv_edit_address)!!
                val address = addressField.getText().toString().trim()
                // 生日
                val birthdayField = findViewById<TextView>(R.id.tv_edit_birthday)!!
                val birthdays = birthdayField.getText().toString().trim()
                // 职业
                val occupationField = findViewById<TextView>(R.id.tv_edit_occupation)!!
                val occupations = occupationField.getText().toString().trim()
                // 微信
                val wxField = findViewById<EditText>(R.id.et_edit_wx)!!
                val wx = wxField.getText().toString().trim()
                // qq
                val qqFiled = findViewById<EditText>(R.id.et_edit_qq)!!
                val qq = qqFiled.getText().toString().trim()

                // 身高
                val heightsField = findViewById<TextView>(R.id.tv_edit_height)!!
                val heights = heightsField.getText().toString().trim()
                // 体重
                val weightsField = findViewById<TextView>(R.id.tv_edit_weight)!!
                val weights = weightsField.getText().toString().trim()

                // 自我介绍
                val introduceField = findViewById<EditText>(R.id.et_edit_introduce)!!
                val introduces = introduceField.getText().toString().trim()
                // 隐藏联系方式
                val hideContactField = findViewById<Switch>(R.id.sv_edit_swith)!!
                val hideContact = if (hideContactField.isChecked) 1 else 0

                // 验证 昵称 居住城市 生日 职业 必填
                if (TextUtils.isEmpty(names)) {
                    ToastUtils.showShort("请输入昵称")
                } else if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShort("请选择常驻城市")
                } else if (TextUtils.isEmpty(birthdays)) {
                    ToastUtils.showShort("请选择生日")
                } else if (TextUtils.isEmpty(occupations)) {
                    ToastUtils.showShort("请选择职业")
                } else {
                    // Same argument order as the first-time save, so the presenter cannot tell
                    // which button was used.
                    presenter?.editUser(names, occupationId, hideContact, addressList, birthdays, wx, qq, heights, weights, introduces)
                }
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released with the activity so that its callbacks stop arriving.
        presenter?.destroy()
    }

    /**
     * The non-null assertion throws if the presenter passes null for sexType.
     */
    override fun onData(entity: UserInfo, sexType: Int?) {
        this.sexType = sexType!!
        location = entity.locationOption
        activityClass = entity.activityClassOption
        desiredObject = entity.desiredObjectOption
        // All four option lists are stored in every mode; only the field filling below depends on
        // the mode.
        occupation = entity.professionOption
        // Only one of the two save buttons is made visible, so a single mode handles saving.
        if (sexType == TYPE_UPDATE) {
            findViewById<TextView>(R.id.tv_edit_title)!!.setText("编辑资料")
            findViewById<TextView>(R.id.tv_edit_preservation)!!.visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_edit_name)!!.setText(entity.nickname)
            val address = entity.liveCity
            val addressTip = StringBuffer()
            // City names are joined with "/" and no trailing separator: [A, B, C] becomes "A/B/C",
            // the format the address click splits again.
            for (i in address.indices) {
                if (address.size - 1 == i) {
                    addressTip.append(address[i])
                } else {
                    addressTip.append(address[i]).append("/")
                }
            }
            findViewById<TextView>(R.id.tv_edit_address)!!.setText(addressTip.toString())
            // IDs come from the entity, so an unchanged address still saves the right values.
            addressList = entity.liveCityId
            findViewById<TextView>(R.id.tv_edit_birthday)!!.setText(entity.birthday)
            findViewById<TextView>(R.id.tv_edit_occupation)!!.setText(entity.profession)
            occupationId = entity.professionId
            findViewById<EditText>(R.id.et_edit_wx)!!.setText(entity.wechat)
            findViewById<EditText>(R.id.et_edit_qq)!!.setText(entity.qq)
            if (!TextUtils.isEmpty(entity.height)) {
                // Any "cm" or "CM" suffix is stripped and "cm" is added again, so both "170" and
                // "170CM" are shown as "170cm".
                val height = entity.height.replace("cm", "").replace("CM", "")
                findViewById<TextView>(R.id.tv_edit_height)!!.setText(height + "cm")
            }
            if (!TextUtils.isEmpty(entity.weight)) {
                // Weight gets the same treatment as height, but only a lowercase "kg" is stripped
                // before "kg" is added again.
                findViewById<TextView>(R.id.tv_edit_weight)!!.setText(entity.weight.replace("kg", "") + "kg")
            }
            findViewById<EditText>(R.id.et_edit_introduce)!!.setText(entity.describe)
            val hideContact = findViewById<Switch>(R.id.sv_edit_swith)!!
            hideContact.isChecked = entity.hideContact == 1
        } else {
            findViewById<TextView>(R.id.tv_edit_title)!!.setText("完善资料")
            findViewById<TextView>(R.id.tv_perfect_info_preservation)!!.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1 with result 1 is read as an occupation choice: the name comes from the "city"
        // extra and the ID defaults to 0.
        if (requestCode == 1 && resultCode == 1) { // 职业
            val city = data?.getStringExtra("city")
            findViewById<TextView>(R.id.tv_edit_occupation)!!.text = city
            occupationId = data!!.getIntExtra("occupationId", 0)
        } else if (requestCode == 2 && resultCode == 22) { // 常驻地点
            val cityList = data?.getStringArrayListExtra("city")
            // Both extras are required, and the non-null assertions throw if either list is
            // missing.
            addressList = data?.getStringArrayListExtra("locationId")!!
            if (cityList!!.contains("/")) {
                // remove() drops only the first element that is exactly "/", not slashes inside
                // city names.
                cityList.remove("/")
            }
            val addressTip = StringBuffer()
            // Joined in the same way as in onData, so the field keeps one "/"-separated format.
            for (i in cityList.indices) {
                if (cityList.size - 1 == i) {
                    addressTip.append(cityList[i])
                } else {
                    addressTip.append(cityList[i]).append("/")
                }
            }
            findViewById<TextView>(R.id.tv_edit_address)!!.setText(addressTip.toString())
        }
    }

    override fun setListener() {
        // Every control uses mOnDelayClickListener, so all taps reach widgetClick.
        findViewById<ImageView>(R.id.iv_edit_finish)!!.setOnClickListener(mOnDelayClickListener) // 返回
        findViewById<TextView>(R.id.tv_perfect_info_preservation)!!.setOnClickListener(mOnDelayClickListener) // 保存
        findViewById<TextView>(R.id.tv_edit_address)!!.setOnClickListener(mOnDelayClickListener) // 常驻城市
        findViewById<TextView>(R.id.tv_edit_occupation)!!.setOnClickListener(mOnDelayClickListener) // 选择职业
        findViewById<TextView>(R.id.tv_edit_birthday)!!.setOnClickListener(mOnDelayClickListener) // 生日
        findViewById<TextView>(R.id.tv_edit_preservation)!!.setOnClickListener(mOnDelayClickListener) // 资料保存
        findViewById<TextView>(R.id.tv_edit_height)!!.setOnClickListener(mOnDelayClickListener) // 身高
        findViewById<TextView>(R.id.tv_edit_weight)!!.setOnClickListener(mOnDelayClickListener) // 体重
    }

    override fun onToast(content: String) {
        ToastUtils.showShort(content)
    }

    override fun onProgress(isSucceed: Boolean) {
        // Dialog work is posted to the UI thread, so the presenter may report progress from any
        // thread.
        runOnUiThread {
            if (isSucceed) {
                mQMUITipDialog = TipDialogUtil.showLoading(this, "保存中...")
            } else {
                // A failed or finished request just dismisses the dialog; the safe call handles
                // the case where none was shown.
                mQMUITipDialog?.dismiss()
            }
        }
    }

    /**
     * type 1 身高
     * type 2 体重
     */
    private fun onTime(type: Int) {
        // Each call builds a new view and bottom sheet, and the old sheet reference is replaced.
        val view = View.inflate(this, R.layout.view_time, null)
        mQMUIBottomSheet = QMUIBottomSheet(this)
        // The sheet's default children are cleared so that only the inflated list view remains,
        // fixed at 350dp high.
        mQMUIBottomSheet?.rootView?.removeAllViews()
        mQMUIBottomSheet?.addContentView(view)
        mQMUIBottomSheet?.rootView?.layoutParams?.height = SizeUtils.dp2px(350f)
        mQMUIBottomSheet?.show()
        val recyclerView = view?.findViewById<RecyclerView>(R.id.rv_time_list)
        val title = view?.findViewById<TextView>(R.id.rv_time_title)
        val list = arrayListOf<String>()
        if (type == 1) {
            title?.text = "身高"
            // Heights give 26 entries: 165–190cm when sex is 1, otherwise 150–175cm.
            var item = if (sex == 1) 165 else 150
            for (i in 0..25) {
                list.add(item.toString() + "cm")
                item++
            }
        } else {
            title?.text = "体重"
            // Weights give 30 entries: 50–79kg when sex is 1, otherwise 35–64kg.
            var item = if (sex == 1) 50 else 35
            for (i in 0..29) {
                list.add(item.toString() + "kg")
                item++
            }
        }
        timeAdapter = TimeAdapter(list)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.addItemDecoration(LinearLayoutItemDecoration(1, 0))
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.adapter = timeAdapter
        // Returning false lets touches pass through to the list instead of being consumed here.
        view?.setOnTouchListener { _, _ -> false }

        // The click listener must be attached after timeAdapter is assigned above, because it is
        // set on that adapter.
        onTimeItemChildClick(type)
    }

    /**
     * 身高 / 体重 列表项点击事件
     */
    private fun onTimeItemChildClick(type: Int) {
        // The type is captured in the closure and decides which field receives the clicked text;
        // the sheet is then dismissed.
        timeAdapter?.setOnItemChildClickListener { adapter, _, position ->
            val time = adapter.data[position] as String
            if (type == 1) {
                findViewById<TextView>(R.id.tv_edit_height)!!.text = time
            } else {
                findViewById<TextView>(R.id.tv_edit_weight)!!.text = time
            }
            mQMUIBottomSheet?.dismiss()
        }
    }
}
