/*
 * Form for changing the account password. It reads the old and new password fields, trims them and
 * hands them to ChangePasswordPresenter, which reports back through onToast and onProgress. The
 * presenter is created in onCreate and destroyed in onDestroy. A second link opens
 * ResetPasswordActivity instead.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.presenter.ChangePasswordPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity(),ChangePasswordPresenter.Listener{

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, ChangePasswordActivity::class.java))
        }
    }
    var presenter : ChangePasswordPresenter?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_change_password)
        super.onCreate(savedInstanceState)
        presenter = ChangePasswordPresenter(this)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this,true, Color.BLACK);
    }

    override fun widgetClick(v: View) {
        // Dispatches on the three views wired in setListener; a click from any other id does
        // nothing.
        when(v.id){
            R.id.iv_change_password_finish -> finish()
            R.id.tv_change_password_next -> {
                // Trimming means leading or trailing spaces typed in either field are never sent
                // to the presenter.
                val oldPassword = et_change_password_jiu.text.toString().trim()
                val newPassword = et_change_password_xin.text.toString().trim()
                presenter?.changePassword(oldPassword,newPassword)
            }
            R.id.tv_change_password_release ->ResetPasswordActivity.open(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }
    override fun setListener() {
        iv_change_password_finish.setOnClickListener(mOnDelayClickListener)
        tv_change_password_release.setOnClickListener(mOnDelayClickListener)
        tv_change_password_next.setOnClickListener(mOnDelayClickListener)
    }

    override fun onToast(msg: String) {
        showToast(msg)
    }

    override fun onProgress(b: Boolean) {
        // The loading view is shown while the presenter's request runs and hidden when it ends.
        loading.visibility = if (b) View.VISIBLE else View.GONE
    }
}
