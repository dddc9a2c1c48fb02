/*
 * Shows the account settings screen and sends each row tap to its target: another activity, a web
 * page, a confirmation dialog, or logout. onCreate fills the phone-number label from SP and wires
 * the account-deletion dialog. setListener registers the activity itself as the click listener on
 * every row, so widgetClick tells the taps apart by view id. The two custom dialogs share one
 * build pattern. Account deletion and the logout dialog both end in logout(), which clears the
 * user, opens the guide screen, closes activities and stops the websocket service.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.utils.UserHelper
import com.norvebex.wwh.websocket.JWebSocketClientService

/**
 * 设置界面
 */
class SettingActivity : BaseActivity() {

    companion object {
        /**
         * Any Context can start this screen; no extras are passed.
         */
        fun open(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    // 初始化
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so its views already exist when the base
        // class's creation logic runs.
        setContentView(R.layout.activity_setting)
        super.onCreate(savedInstanceState)
        val window = window
        window.statusBarColor = Color.WHITE
        // The status bar is made white with dark icons, so its text stays readable.
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)

        val sp_username = findViewById<TextView>(R.id.tv_me_money)!!
        val sp = SP.get()
        // If no number has been saved, the default "" leaves the label showing only the visibility
        // note.
        val username = sp.getString("USER_MOBILE", "")
        sp_username.text = "${username}(仅自己可见)"

        findViewById<TextView>(R.id.tv_unregister_account)!!.setOnClickListener {
            // A confirmation dialog guards deletion; "取消" passes a null listener, so it only
            // closes the dialog.
            AlertDialog.Builder(this)
                .setMessage("确定注销账号？")
                .setPositiveButton("确定"){ _, _ ->
                    ApiRequest.obtain(this).postUnregisterAccount()
                        .execute(object : NetBack<Any>(NetBack.Config.create().setActivity(this@SettingActivity)
                            .setShowLoadView(true)) {
                            // The account is logged out locally only after the server reports
                            // success.
                            override fun onSuccess(data: Any?, json: String?) {
                                ToastUtils.showShort("账户已注销")
                                logout()
                            }

                            // On failure the user stays logged in and only sees a toast.
                            override fun onError(response: Response<String>?, e: Exception?) {
                                ToastUtils.showShort("账户注销失败")
                            }

                        })
                }.setNegativeButton("取消", null)
                .show()
        }
    }

    // 设置监听器
    override fun setListener() {
        findViewById<ImageView>(R.id.iv_setting_finish)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_setting_new_msg)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_setting_phone)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_setting_update)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_setting_clean)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_setting_pattern)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_setting_standard)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_setting_agreement)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_setting_policy)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_setting_end)!!.setOnClickListener(this)
    }

    // 点击事件
    override fun widgetClick(v: View) {
        // Each view id registered in setListener has a branch here; an id with no branch is
        // ignored.
        when (v.id) {
            R.id.iv_setting_finish -> this.finish()                             // 关闭界面
            R.id.ll_setting_new_msg -> NewMsgActivity.open(this)                // 新消息提醒
            R.id.ll_setting_phone -> showPhoneDialog()                          // 更换手机号
            R.id.ll_setting_update -> ChangePasswordActivity.open(this)        // 修改密码
            R.id.ll_setting_clean -> {                                          // 清除缓存
                showToast("已清除缓存")
                findViewById<TextView>(R.id.tv_setting_clean)!!.text = "0MB"
            }
            R.id.ll_setting_end -> showEndDialog()                              // 退出登录
            R.id.ll_setting_policy -> {
                // The three legal pages open the same WebActivity with a title and a fixed
                // address; the agreement and the usage rules load the same page, and the usage
                // rules add an anchor.
                WebActivity.open(this, "隐私协议", "https://m.app.example/statement/privacy.html")
            }
            R.id.ll_setting_agreement -> {
                WebActivity.open(this, "用户协议", "https://m.app.example/statement/proText.html")
            }
            R.id.ll_setting_standard -> {
                WebActivity.open(this, "平台使用规范", "https://m.app.example/statement/proText.html#use-rule")
            }
        }
    }

    //更换手机号
    private fun showPhoneDialog() {
        val builder = AlertDialog.Builder(this@SettingActivity)
        val view = LayoutInflater.from(this@SettingActivity)
            .inflate(R.layout.view_phone, null)
        // The casts assume view_phone holds an ImageView for close and a TextView for confirm; any
        // other type throws ClassCastException.
        val phone1 = view.findViewById<View>(R.id.phone_close) as ImageView
        val phone2 = view.findViewById<View>(R.id.phone_ok) as TextView
        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            // The dialog is shown before its content is set, because an AlertDialog builds its own
            // window content on show and setContentView afterward replaces it. If the window is
            // null, the dialog is never shown.
            dialog.show()
            window.setContentView(view)
        }
        dialog.setOnDismissListener { dialog.dismiss() }

        phone2.setOnClickListener {
            dialog.dismiss()
            // The dialog is dismissed before the phone-change screen opens, so it does not stay
            // above the next activity.
            UpdatePhoneActivity.open(this)
        }

        phone1.setOnClickListener {
            dialog.dismiss()
        }
    }

    //退出登录
    private fun showEndDialog() {
        // Built the same way as showPhoneDialog, but with the view_end layout and logout() as the
        // confirm action.
        val builder = AlertDialog.Builder(this@SettingActivity)
        val view = LayoutInflater.from(this@SettingActivity)
            .inflate(R.layout.view_end, null)
        val end1 = view.findViewById<View>(R.id.end_close) as ImageView
        val end2 = view.findViewById<View>(R.id.end_ok) as TextView
        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }
        dialog.setOnDismissListener { dialog.dismiss() }

        end2.setOnClickListener {
            dialog.dismiss()
            logout()
        }

        end1.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * 退出登录
     */
    fun logout() {
        // Stored user data is cleared first, so the guide screen opened next starts with no
        // logged-in user.
        UserHelper.cleanUserInfoAndLogout()
        GuideActivity.open(this)
        // closeAll receives a one-element name array, spread into its vararg with *.
        val ss = arrayOf(GuideActivity.javaClass.name)
        AddActivityUtils.closeAll(*ss)
        // The websocket service is stopped last, after the screens are handled, so no connection
        // is left running for the logged-out account.
        stopService(Intent(this, JWebSocketClientService::class.java))
    }

}
