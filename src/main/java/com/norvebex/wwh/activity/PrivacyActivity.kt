/*
 * Shows and edits the user's privacy settings: who may see profile details (three mutually
 * exclusive modes, each marked by an indicator image) and five on/off hide switches.
 * PrivacyPresenter is created in onCreate, loads the current values and returns them through the
 * Listener callbacks onData and upData, which copy them into the int fields and redraw the screen.
 * Every user change first updates one field and then sends all seven values through putPrivacy, so
 * the fields must always mirror the last known settings. Paid mode runs through two dialogs in
 * order: an explanation, then an amount entry limited to 1–100.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.PrivacyEntity
import com.norvebex.wwh.presenter.PrivacyPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor

import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity : BaseActivity(), PrivacyPresenter.Listener {
    // Dismissed by upData when mode 1 is applied; the confirmation dialogs in this class keep
    // their own local AlertDialog instead.
    private var dialog: AlertDialog? = null
    // Detail visibility mode 0, 1 or 2 (see onData); it picks which one of iv_privacy1..3 shows
    // the "yes" image.
    private var myDetail: Int = 0
    // This field and the next four are 0/1 flags that drive switch_privacy1..5 and are resent
    // unchanged with every putPrivacy.
    private var listHide: Int = 0
    private var distanceHide: Int = 0
    private var onlineTimeHide: Int = 0
    private var accountHide: Int = 0
    private var allowLianmai: Int = 0
    // Amount for paid viewing; switch toggles resend it as is, while choosing mode 0 or mode 2
    // sends 0 instead.
    private var openMoney: Int = 0
    // Kept so that upData and the close button can hide the amount dialog after showMoneyDialog
    // returns.
    private var dialogUtil: DialogUtil? = null
    private var presenter: PrivacyPresenter? = null
    // Album photo count from the launching intent; 0 blocks the paid mode.
    private var albumsSize: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_privacy)
        super.onCreate(savedInstanceState)
        val window = this.window
        //设置statusBar颜色
        window.statusBarColor = Color.WHITE
        //设置状态栏字体颜色为黑色
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        val i = intent
        if (i != null) {
            // A missing extra, or a null passed to open, reads back as the default 0.
            albumsSize = i.getIntExtra("albumsSize", 0)
        }
        // The activity is the presenter's listener, so init's results arrive in onData, onToast
        // and onProgress.
        presenter = PrivacyPresenter(this)
        presenter?.init()

    }

    //跳转
    companion object {
        /**
         * albumsSize is nullable, so it is stored as a boxed value; onCreate still reads it with
         * getIntExtra and gets 0 when it was null.
         */
        fun open(context: Context, albumsSize: Int?) {

            val intent = Intent()
            intent.putExtra("albumsSize", albumsSize)
            intent.setClass(context, PrivacyActivity::class.java)
            context.startActivity(intent)

        }
    }

    // Receives clicks from every view registered in setListener.
    override fun widgetClick(v: View) {
        when (v.id) {
            //返回
            R.id.iv_privacy_finish -> finish()
            //只对加V认证用户开放
            R.id.ll_privacy1 -> {
                // The mode and images change before the server confirms; upData later redraws from
                // the values it is given.
                myDetail = 0
                Glide.with(this).load(R.drawable.open_vip_yes).into(iv_privacy1)
                Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy2)
                Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy3)
                presenter?.putPrivacy(myDetail, listHide, distanceHide, onlineTimeHide, accountHide, allowLianmai, 0)
            }
            //付费开放
            R.id.ll_privacy2 -> {
                // Paid mode needs at least one uploaded photo; for example, albumsSize 0 only
                // shows a toast and opens no dialog.
                if (albumsSize == 0) {
                    showToast("请先上传照片")
                } else {
                    showChargeDialog()
                }
            }
            //发私照给女士验证身份
            R.id.ll_privacy3 -> {
                showVerificationDialog()

            }
            //列表隐身
            R.id.switch_privacy1 -> {
                // The switch has already toggled when the click arrives, so isChecked is the new
                // state that gets saved.
                val isCheck = switch_privacy1.isChecked
                listHide = if (isCheck) {
                    1
                } else {
                    0
                }
                // Sends all seven values, so a stale field here would overwrite that setting on
                // the server.
                presenter?.putPrivacy(myDetail, listHide, distanceHide, onlineTimeHide, accountHide, allowLianmai, openMoney)

            }
            //距离隐身
            R.id.switch_privacy2 -> {
                val isCheck = switch_privacy2.isChecked
                distanceHide = if (isCheck) {
                    1
                } else {
                    0
                }
                presenter?.putPrivacy(myDetail, listHide, distanceHide, onlineTimeHide, accountHide, allowLianmai, openMoney)

            }
            //在线时间隐身
            R.id.switch_privacy3 ->{
                val isCheck = switch_privacy3.isChecked
                onlineTimeHide = if (isCheck) {
                    1
                } else {
                    0
                }
                presenter?.putPrivacy(myDetail, listHide, distanceHide, onlineTimeHide, accountHide, allowLianmai, openMoney)

            }
            //账号隐身
            R.id.switch_privacy4 -> {
                val isCheck = switch_privacy4.isChecked
                accountHide = if (isCheck) {
                    1
                } else {
                    0
                }
                presenter?.putPrivacy(myDetail, listHide, distanceHide, onlineTimeHide, accountHide, allowLianmai, openMoney)

            }
            //允许资源互换
            R.id.switch_privacy5 -> {
                val isCheck = switch_privacy5.isChecked
                allowLianmai = if (isCheck) {
                    1
                } else {
                    0
                }
                presenter?.putPrivacy(myDetail, listHide, distanceHide, onlineTimeHide, accountHide, allowLianmai, openMoney)

            }
        }
    }

    // Every view goes through mOnDelayClickListener, which hands each click to widgetClick.
    override fun setListener() {
        //返回
        iv_privacy_finish.setOnClickListener(mOnDelayClickListener)
        //只对加V认证用户开放
        ll_privacy1.setOnClickListener(mOnDelayClickListener)
        //付费开放
        ll_privacy2.setOnClickListener(mOnDelayClickListener)
        //发私照给女士验证身份
        ll_privacy3.setOnClickListener(mOnDelayClickListener)
        //列表隐身
        switch_privacy1.setOnClickListener(mOnDelayClickListener)
        //距离隐身
        switch_privacy2.setOnClickListener(mOnDelayClickListener)
        //在线时间隐身
        switch_privacy3.setOnClickListener(mOnDelayClickListener)
        //账号隐身
        switch_privacy4.setOnClickListener(mOnDelayClickListener)
        //允许资源互换
        switch_privacy5.setOnClickListener(mOnDelayClickListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    //回调吐司
    override fun onToast(content: String) {
        showToast(content)
    }

    //回调进度条
    override fun onProgress(b: Boolean) {
        // Shows or hides the loading overlay while the presenter works.
        loading.visibility = if (b) View.VISIBLE else View.GONE
    }

    //回调数据
    override fun onData(entity: PrivacyEntity.DataBean) {
        // Copies the loaded settings into the fields so that later putPrivacy calls resend them.
        entity.let {
            myDetail = it.myDetail //我的详细信息：0仅对加V女士开放，1付费开放，2需要女士验证身份
            listHide = it.listHide//列表隐身：0否，1是
            distanceHide = it.distanceHide//距离隐藏：0否，1是
            onlineTimeHide = it.onlineTimeHide//在线时间隐藏：0否，1是
            accountHide = it.accountHide//账号隐藏：0否，1是
            allowLianmai = it.allowLianmai//允许资源互换：0否，1是
            openMoney = it.openMoney//付费查看时额度
            // A myDetail outside 0–2 leaves all three indicator images as they were.
            when (myDetail) {
                0 -> {
                    Glide.with(this).load(R.drawable.open_vip_yes).into(iv_privacy1)
                    Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy2)
                    Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy3)
                }
                1 -> {
                    Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy1)
                    Glide.with(this).load(R.drawable.open_vip_yes).into(iv_privacy2)
                    Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy3)
                }
                2 -> {
                    Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy1)
                    Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy2)
                    Glide.with(this).load(R.drawable.open_vip_yes).into(iv_privacy3)
                }
            }
            // Setting isChecked in code does not fire the click listeners, so loading data does
            // not trigger another save.
            switch_privacy1.isChecked = listHide == 1
            switch_privacy2.isChecked = distanceHide == 1
            switch_privacy3.isChecked = onlineTimeHide == 1
            switch_privacy4.isChecked = accountHide == 1
            switch_privacy5.isChecked = allowLianmai == 1
        }

    }

    //更新数据
    override fun upData(myDetail: Int, listHide: Int, distanceHide: Int, onlineTimeHide: Int, accountHide: Int, allowLianmai: Int, open_money: Int) {
        // A completed save closes the amount dialog if it is open.
        dialogUtil?.hide()
        this.myDetail = myDetail
        this.listHide = listHide
        this.distanceHide = distanceHide
        this.onlineTimeHide = onlineTimeHide
        this.accountHide = accountHide
        this.allowLianmai = allowLianmai
        this.openMoney = open_money
        when (myDetail) {
            0 -> {
                Glide.with(this).load(R.drawable.open_vip_yes).into(iv_privacy1)
                Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy2)
                Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy3)
            }
            1 -> {
                // Only mode 1 dismisses the dialog field.
                dialog?.dismiss()
                Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy1)
                Glide.with(this).load(R.drawable.open_vip_yes).into(iv_privacy2)
                Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy3)
            }
            2 -> {
                Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy1)
                Glide.with(this).load(R.drawable.open_vip_no).into(iv_privacy2)
                Glide.with(this).load(R.drawable.open_vip_yes).into(iv_privacy3)
            }
        }
        switch_privacy1.isChecked = listHide == 1
        switch_privacy2.isChecked = distanceHide == 1
        switch_privacy3.isChecked = onlineTimeHide == 1
        switch_privacy4.isChecked = accountHide == 1
        switch_privacy5.isChecked = allowLianmai == 1
    }


    //验证身份
    private fun showVerificationDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_verification, null)
        val closeView = view.findViewById<ImageView>(R.id.verification_close)!!
        val okView = view.findViewById<TextView>(R.id.verification_ok)!!
        // The prompt names men or women depending on SP.isGirl().
        view.findViewById<TextView>(R.id.tv_txt)!!.text = if (SP.isGirl()) {
            "所有男士都必须发照片让你验证身份后才能浏览你的主页，确定吗？"
        } else {
            "所有女士都必须发照片让你验证身份后才能浏览你的主页，确定吗？"
        }
        // The dialog is shown before the view is installed in its window, because showing it
        // builds AlertDialog's own content, which setContentView then replaces; if the window is
        // null, the dialog is never shown.
        val alertDialog = builder.create()
        val window = alertDialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            alertDialog.show()
            window.setContentView(view)
        }
        alertDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                alertDialog.dismiss()
            }
        })
        okView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
                // Verification mode sends 0 as the amount, dropping any earlier paid amount.
                myDetail = 2
                Glide.with(this@PrivacyActivity).load(R.drawable.open_vip_no).into(iv_privacy1)
                Glide.with(this@PrivacyActivity).load(R.drawable.open_vip_no).into(iv_privacy2)
                Glide.with(this@PrivacyActivity).load(R.drawable.open_vip_yes).into(iv_privacy3)
                presenter?.putPrivacy(myDetail, listHide, distanceHide, onlineTimeHide, accountHide, allowLianmai, 0)
            }
        })
        closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
            }
        })
    }

    //付费开放说明
    private fun showChargeDialog() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_charge, null)
        val closeView = view.findViewById<ImageView>(R.id.charge_close)!!
        val okView = view.findViewById<TextView>(R.id.charge_ok)!!
        val tips = view.findViewById<TextView>(R.id.tips)!!
        // A stored sex value of 1 picks the first explanation text; any other value, including a
        // missing key (default 0), picks the second.
        if (SP.get().getInt("USER_SEX_NORVEBEX", 0) == 1) {
            tips.text = "非认证女士需要付费解锁才能查看你的相册，费用由你定；" +
                    "认证女士可以消耗一次查看机会来解锁你的相册"
        } else {
            tips.text = "非会员男士需要付费解锁才能查看你的相册，费用由你定；" +
                    "会员男士可以消耗一次查看机会来解锁你的相册"
        }
        //不允许点击空白区域消失
        builder.setCancelable(false)
        // Combined with setCancelable(false), only the two buttons close this dialog.
        val alertDialog = builder.create()
        val window = alertDialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            alertDialog.show()
            window.setContentView(view)
        }
        alertDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                alertDialog.dismiss()
            }
        })
        okView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
                // The explanation dialog closes before the amount dialog opens, so only one of
                // them is on screen at a time.
                showMoneyDialog()
            }
        })
        closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
            }
        })
    }

    //显示金额编辑Dialog
    private fun showMoneyDialog() {
        // show() returns the DialogUtil that is stored in the field, so upData and the close
        // button can hide it later.
        val dialogUtil: DialogUtil = DialogUtil.obtain(this, R.layout.view_money)
        this.dialogUtil = dialogUtil.show()
        val view = this.dialogUtil?.view
        val moneyEdit: EditText? = view?.findViewById<EditText>(R.id.et_money)
        val closeButton: ImageView? = view?.findViewById<ImageView>(R.id.money_close)
        val okButton: TextView? = view?.findViewById<TextView>(R.id.money_ok)

        moneyEdit?.addTextChangedListener(object : TextWatcher {
            var l: Int = 0
            var location: Int = 0

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                l = s!!.length
                location = moneyEdit.selectionStart
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Accepts whole numbers 0–100 with no leading zero: "100" and "7" match, while
                // "101" and "05" do not. A mismatch only shows a toast and leaves the typed text
                // in place.
                val p: Pattern = Pattern.compile("^(100|[1-9]\\d|\\d)$")
                val m: Matcher = p.matcher(s.toString())
                // An empty field counts as valid here; the OK button checks for it separately.
                if (m.find() || "" == s.toString()) {
                    System.out.print("OK!")
                } else {
                    System.out.print("False!")
                    showToast("请输入100以内的金额")

                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })
        if (okButton != null) {
            okButton.setOnClickListener {
                val money = moneyEdit?.text.toString()
                // Whitespace-only input counts as empty and is rejected before parsing.
                if (TextUtils.isEmpty(money.trim())) {
                    showToast("请输入金额")
                } else {
                    val m = moneyEdit?.text.toString()
                    val moneyInt = Integer.parseInt(m.trim())
                    // Inclusive range 1–100: "0" passes the text watcher but is rejected here,
                    // while "100" is accepted.
                    if (1 > moneyInt || 100 < moneyInt) {
                        showToast("请输入100以内的金额")
                    } else {
                        // Paid mode is sent together with the entered amount; upData later hides
                        // this dialog once the save result comes back.
                        myDetail = 1
                        Glide.with(this@PrivacyActivity).load(R.drawable.open_vip_no).into(iv_privacy1)
                        Glide.with(this@PrivacyActivity).load(R.drawable.open_vip_yes).into(iv_privacy2)
                        Glide.with(this@PrivacyActivity).load(R.drawable.open_vip_no).into(iv_privacy3)
                        presenter?.putPrivacy(myDetail, listHide, distanceHide, onlineTimeHide, accountHide, allowLianmai, moneyInt)
                    }
                }
            }
        }
        if (closeButton != null) {
            // Goes through the field rather than the local variable, which is the same object that
            // show() returned.
            closeButton.setOnClickListener { this@PrivacyActivity.dialogUtil?.hide() }
        }
    }

}
