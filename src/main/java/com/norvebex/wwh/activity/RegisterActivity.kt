/*
 * Registration screen that only gathers input and delegates. Clicks pass the trimmed phone number,
 * code and password to RegisterPresenter, which answers through the Listener callbacks: toasts,
 * the loading view and the send-code button's state and text. The presenter is created and
 * initialised in onCreate and destroyed in onDestroy.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.presenter.RegisterPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import kotlinx.android.synthetic.main.activity_register.*

/**
 * 注册
 * 手机号、验证码、密码，注册成功后由 RegisterPresenter 跳转
 */
class RegisterActivity : BaseActivity(), RegisterPresenter.Listener {

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }

    var presenter: RegisterPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is inflated before BaseActivity.onCreate runs, so the views already exist for
        // anything it does.
        setContentView(R.layout.activity_register)
        super.onCreate(savedInstanceState)
        presenter = RegisterPresenter(this)
        presenter?.init()
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
    }

    override fun setListener() {
        // All three buttons share mOnDelayClickListener; widgetClick tells them apart by view id.
        iv_register_finish.setOnClickListener(mOnDelayClickListener)
        tv_register_send.setOnClickListener(mOnDelayClickListener)
        tv_register_next.setOnClickListener(mOnDelayClickListener)
    }

    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_register_finish -> finish()
            //发送验证码
            R.id.tv_register_send -> presenter?.sendCode(et_register_mobile.text.toString().trim())
            //注册
            R.id.tv_register_next -> {
                val mobile = et_register_mobile.text.toString().trim()
                val code = et_register_code.text.toString().trim()
                val password = et_register_password.text.toString().trim()
                // The presenter takes password before code, unlike the order of the fields on
                // screen.
                presenter?.register(mobile, password, code)
            }
        }
    }

    override fun onToast(content: String) {
        showToast(content)
    }

    override fun onProgress(start: Boolean) {
        // GONE hides the loading view without leaving space for it.
        loading.visibility = if (start) View.VISIBLE else View.GONE
    }

    /**
     * 倒计时期间按钮不可点，文字显示剩余秒数
     */
    override fun setSendCodeClickable(clickable: Boolean, msg: String) {
        tv_register_send.isClickable = clickable
        tv_register_send.text = msg
    }

    override fun onDestroy() {
        super.onDestroy()
        // RegisterPresenter was given this activity as its listener, so it is destroyed together
        // with the activity.
        presenter?.destroy()
    }
}
