/*
 * Screen where a code is entered before moving on. Clicks go to WelcomePresenter through valid and
 * jumpOut, and the presenter answers through the Listener callbacks to fill the code field, show
 * toasts, toggle a loading view or open MainActivity. The presenter's inviteCode is requested with
 * false on every resume and with true whenever the IM client delivers a message. The message
 * listener is added in onCreate and removed in onDestroy.
 */
package com.norvebex.wwh.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.norvebex.base.view.LoadView
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.im.IM
import com.norvebex.wwh.presenter.WelcomePresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : BaseActivity(),
    WelcomePresenter.Listener,
    RongIMClient.OnReceiveMessageListener {
    // Null until onCreate runs, so every use goes through a safe call.
    private var presenter: WelcomePresenter? = null
    // Any incoming IM message, whatever its content or code, triggers inviteCode(true). The
    // callback may arrive off the main thread, so the call is posted to the UI thread.
    override fun onReceived(message: Message?, code: Int): Boolean {
        runOnUiThread { presenter?.inviteCode(true) }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_welcome)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        presenter = WelcomePresenter(this)
        IM.INSTANCE.addOnReceiveMessageListener(this)
    }

    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_welcome_finish -> {
                finish()
            }
            R.id.tv_register_ok -> {
                val codeString = et_welcome_code.text.toString()
                // Trimming first means input of only spaces becomes empty and is rejected with a
                // toast, so valid is never called with it.
                val code = codeString.trim()
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码")
                    return
                }
                presenter?.valid(code)
            }
            R.id.tv_welcome_next -> {
                presenter?.jumpOut()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first show and again each time the screen returns, so the code field can be
        // refilled after leaving and coming back.
        presenter?.inviteCode(false)
    }

    override fun setListener() {
        // This activity is the click listener for exactly the three views that widgetClick matches
        // by id.
        listOf(iv_welcome_finish, tv_register_ok, tv_welcome_next).forEach { it.setOnClickListener(this) }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
        // Pairs with the registration in onCreate, so a destroyed activity no longer gets
        // onReceived calls.
        IM.INSTANCE.removeOnReceiveMessageListener(this)
    }

    override fun onToast(msg: String) {
        showToast(msg)
    }

    override fun onInviteCode(inviteCode: String) {
        et_welcome_code.setText(inviteCode)
    }

    override fun onNext() {
        MainActivity.open(this)
    }

    // Holds only the most recently shown loader, and onProgress(false) hides that one.
    var loadView: LoadView? = null
    override fun onProgress(b: Boolean) {
        if (b) {
            loadView = LoadView.obtain(this).show()
        } else {
            loadView?.hide()
        }
    }

    companion object {
        fun open(context: AppCompatActivity?) {
            context?.startActivity(Intent(context, WelcomeActivity::class.java))
        }
    }
}
