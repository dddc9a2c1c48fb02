/*
 * Collects a location, an information channel, a WeChat ID and an optional name, and checks them
 * when submit is tapped. It then posts them as an invite-code application and shows a success
 * dialog whose button closes the screen. The activity is also the listener of the
 * ApplyCodePresenter it creates in onCreate. It shows that presenter's toast and progress
 * callbacks as a toast and a loading dialog, and destroys the presenter in onDestroy.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.presenter.ApplyCodePresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor

import java.util.regex.Pattern

class ApplyCodeActivity : BaseActivity(), ApplyCodePresenter.Listener {
    companion object {
        /**
         * Uses an explicit intent with no extras, so the screen needs no input from its caller.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, ApplyCodeActivity::class.java))
        }
    }
    var presenter: ApplyCodePresenter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before the base class's onCreate runs, so the views already exist
        // while it proceeds.
        setContentView(R.layout.activity_apply_code)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        presenter = ApplyCodePresenter(this)
    }

    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_apply_code_finish->finish()
            R.id.tv_apply_code_ok->{
                // Every field is trimmed, so an entry of only whitespace counts as empty.
                val city = findViewById<EditText>(R.id.et_apply_code_city)!!.text.toString().trim()
                val channel = findViewById<EditText>(R.id.et_apply_code_channel)!!.text.toString().trim()
                val wx = findViewById<EditText>(R.id.et_apply_code_wx)!!.text.toString().trim()
                val name = findViewById<EditText>(R.id.et_apply_code_name)!!.text.toString().trim()
                // The checks run in order and stop at the first failure. Name is never checked, so
                // it may be left blank.
                when {
                    city.isEmpty()->ToastUtils.showShort("请输入所在地")
                    channel.isEmpty()->ToastUtils.showShort("请输入信息渠道")
                    wx.isEmpty()->ToastUtils.showShort("请输入微信号")
                    else->{
                        // Reject WeChat IDs containing punctuation, spaces or line breaks
                        val pattern = Pattern.compile("[ _`~!@#\$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t");
                        val m = pattern.matcher(wx)
                        // find() rejects on any single matching character anywhere, so an ID with
                        // one space in it fails.
                        if (m.find()){
                            ToastUtils.showShort("请输入正确微信号")
                        }else{
                            // The request is sent only after every check passes, with the loading
                            // view shown while it runs. Only the success callback is overridden
                            // here.
                            ApiRequest.obtain(this)
                                    .postApplyInviteCode(city, channel, wx, name)
                                    .execute(object : NetBack<Any>(NetBack.Config.create().setShowLoadView(true).setActivity(this)) {
                                        override fun onSuccess(data: Any?, json: String?) {
                                            showApplySuccess()
                                        }
                                    })
                        }
                    }
                }

            }
        }
    }


    fun showApplySuccess() {
        DialogUtil.obtain(this, R.layout.view_apply_invite_code_dialog).run {
            // The button id comes from io.rong.callkit.R. Because of the safe calls, the dialog
            // still shows if the view or button is missing, just without a close handler.
            view?.findViewById<TextView>(io.rong.callkit.R.id.tv_ok)?.setOnClickListener {
                finish()
            }
            show()
        }
    }

    override fun setListener() {
        // Both views share mOnDelayClickListener, and widgetClick handles exactly these two ids.
        findViewById<ImageView>(R.id.iv_apply_code_finish)!!.setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_apply_code_ok)!!.setOnClickListener(mOnDelayClickListener)
    }

    override fun onToast(msg: String) {
        showToast(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (presenter != null) {
            presenter?.destroy()

        }
    }

    var mQMUITipDialog: QMUITipDialog? = null
    /**
     * true shows a loading dialog and stores it in mQMUITipDialog. false dismisses the stored
     * dialog and does nothing if none was shown.
     */
    override fun onProgress(b: Boolean) {
        if (b) {
            mQMUITipDialog = TipDialogUtil.showLoading(this, "请求中...")
        } else {
            if (mQMUITipDialog != null) {
                mQMUITipDialog?.dismiss()
            }
        }
    }
}
