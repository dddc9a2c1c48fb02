/*
 * Runs the password-reset screen and, from the same screen, QQ and WeChat sign-in. Clicks reach
 * widgetClick, which reads and trims the mobile, code and new-password fields and hands them to
 * ResetPasswordPresenter. The presenter answers through the Listener callbacks for toasts, the
 * loading bar and the send-code button. QQ sign-in starts in widgetClick, comes back through
 * onActivityResult into the IUiListener methods, and ends in loginQQ. WeChat sign-in goes from
 * wxLogin through a callback registered on WXEntryActivity to loginWx. Both login methods post the
 * third-party credentials to the server, then either open phone binding or store the returned
 * tokens and profile in SP and move on to SexActivity or MainActivity.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.umeng.analytics.MobclickAgent
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.base.utils.SP
import com.norvebex.base.view.LoadView
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.presenter.ResetPasswordPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.utils.Token
import com.norvebex.wwh.wxapi.WXEntryActivity

import kotlinx.android.synthetic.main.activity_reset_password.*

import org.json.JSONObject

class ResetPasswordActivity : BaseActivity(), ResetPasswordPresenter.Listener, IUiListener {

    /**
     * Nullable and set in onCreate; every use goes through ?., so a null presenter turns the call
     * into a no-op.
     */
    var presenter: ResetPasswordPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_reset_password)
        super.onCreate(savedInstanceState)
        // The activity passes itself as the presenter's Listener, so onToast, onProgress and
        // setSendCodeClickable below are the only way presenter results reach the views.
        presenter = ResetPasswordPresenter(this)
        presenter?.init()
        val window = window
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
    }

    override fun widgetClick(v: View) {
        val id = v.id
        when (id) {
            R.id.iv_reset_password_finish -> finish()
            // trim { it <= ' ' } strips every leading and trailing character whose code is at most
            // a space, so control characters go too: "\t12345 \n" becomes "12345".
            R.id.tv_reset_password_send -> {
                //发送验证码
                presenter?.sendCode(et_reset_password_mobile.text.toString().trim { it <= ' ' })
            }
            R.id.tv_reset_password_next -> {
                //确认重置密码
                val mobile = et_reset_password_mobile.text.toString().trim { it <= ' ' }
                val code = et_reset_password_code.text.toString().trim { it <= ' ' }
                val newPwd = et_reset_password.text.toString().trim { it <= ' ' }
                // forget takes mobile, new password, then code, which is not the order the fields
                // are read above; keep both sides in step when editing.
                presenter?.forget(mobile, newPwd, code)
            }
            // Each third-party branch first checks that the client package is installed and
            // returns early with a toast if it is not.
            R.id.iv_login_wx -> {
                //微信登录
                if (!AppUtils.isAppInstalled("com.tencent.mm")) {
                    ToastUtils.showShort("请先安装微信")
                    return
                }
                wxLogin()
            }
            R.id.iv_login_qq -> {
                //QQ登录
                if (!AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                    ToastUtils.showShort("请先安装QQ")
                    return
                }
                // The login result comes back through onActivityResult, which forwards it to
                // Tencent.onActivityResultData with this activity as listener, ending in
                // onComplete, onCancel or onError.
                val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
                mTencent.login(this, "all", this)
            }
            R.id.iv_login_wb -> {
                //微博登录
            }
        }
    }

    /**
     * Every button shares mOnDelayClickListener, so all routing by view id lives in widgetClick.
     */
    override fun setListener() {
        tv_reset_password_send.setOnClickListener(mOnDelayClickListener)
        iv_reset_password_finish.setOnClickListener(mOnDelayClickListener)
        tv_reset_password_next.setOnClickListener(mOnDelayClickListener)
        iv_login_wx.setOnClickListener(mOnDelayClickListener)
        iv_login_qq.setOnClickListener(mOnDelayClickListener)
        iv_login_wb.setOnClickListener(mOnDelayClickListener)
    }

    override fun onToast(msg: String) {
        showToast(msg)
    }

    override fun onProgress(b: Boolean) {
        (loading as ProgressBar).visibility = if (b) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    /**
     * Lets the presenter set both whether the send-code button takes clicks and its label in one
     * call.
     */
    override fun setSendCodeClickable(b: Boolean, msg: String) {
        tv_reset_password_send.isClickable = b
        tv_reset_password_send.text = msg
    }

    /**
     * The cast requires the QQ result to be a JSONObject; anything else, null included, throws
     * here before loginQQ runs.
     */
    override fun onComplete(p0: Any?) {
        LogUtils.d("onComplete", p0, p0?.javaClass?.name)
        loginQQ(p0 as JSONObject)
    }

    /**
     * Cancel and error only log and toast; no retry is attempted.
     */
    override fun onCancel() {
        LogUtils.d("onCancel")
        ToastUtils.showShort("QQ登录取消")
    }

    override fun onError(p0: UiError?) {
        LogUtils.d("onError")
        ToastUtils.showShort("QQ登录失败")
    }

    /**
     *    微信登录 获取授权
     */
    private fun wxLogin() {
        // A new WeChat API client is created on each tap with the app id from MyConstants, and the
        // request asks for the snsapi_userinfo scope.
        val iwxapi = WXAPIFactory.createWXAPI(this, MyConstants.WEIXIN_APP_ID)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        iwxapi.sendReq(req)
        // The callback is handed to WXEntryActivity's static setter on every call. Only a
        // SendAuth.Resp success continues to loginWx; other response types do nothing.
        WXEntryActivity.setCallBack(object : WXEntryActivity.CallBack {
            override fun onSuccess(resp: BaseResp) {
                if (resp is SendAuth.Resp) {
                    //授权成功 这时候就可以登录了
                    loginWx(resp)
                }
            }

            override fun onFail(resp: BaseResp) {
                ToastUtils.showShort("微信登陆失败")
            }
        })
    }

    /**
     * QQ登录
     */
    private fun loginQQ(jsonObject: JSONObject) {
        // org.json getString throws JSONException when a key is missing, so openid, access_token
        // and expires_in must all be present.
        val openid = jsonObject.getString("openid")
        val accessToken = jsonObject.getString("access_token")
        val expiresIn = jsonObject.getString("expires_in")
        // The loading view shown here is hidden in both onSuccess and onError.
        val loadView = LoadView(this).show()
        val request = ApiRequest.obtain(this)
        request.postLoginOAuthQQ(openid, accessToken, expiresIn).execute(object : NetBack<Any>() {

            override fun onSuccess(t: Any?, s: String) {
                loadView.hide()
                val data = Json.parse(s).getJSONObject("data")
                // A qq_status of -1 means no phone is bound yet; the unionId goes to
                // PhoneBindActivity with type 1 here, while loginWx passes 0.
                if (data.getIntValue("qq_status") == -1) {
                    //手机号码未绑定 需要绑定手机
                    val unionId = data.getString("unionId")
                    PhoneBindActivity.open(this@ResetPasswordActivity, 1, unionId)
                } else {
                    //获取数据成功 跳转主页
                    val token = data.getString("token")
                    val refresh = data.getString("refreshToken")
                    // Tokens and all profile fields are saved before branching, so SexActivity and
                    // MainActivity both start with them stored.
                    Token.saveToken(token, refresh)
                    SP.get().put("UID", data.getString("uid"))
                    SP.get().put("RY_TOKEN", data.getString("ryToken"))
                    SP.get().put("RY_USER_ID", data.getString("ryUserId"))
                    SP.get().put("USER_IMAGE_NORVEBEX", data.getString("avatar"))
                    SP.get().put("USER_NAME_NORVEBEX", data.getString("nickname"))
                    SP.get().put("USER_MOBILE", data.getString("mobile"))
                    SP.get().put("USER_SEX_NORVEBEX", data.getIntValue("sex"))
                    SP.get().put("status", data.getIntValue("status"))
                    SP.get().put("USER_ID_NORVEBEX", data.getIntValue("userId"))
                    // A status of -1 sends the user to SexActivity to fill in basic data.
                    // Otherwise the sign-in is reported to MobclickAgent as QQ under the userId
                    // just saved, which is read back with 0 as the default.
                    if (-1 == data.getIntValue("status")) {
                        //保存基本数据
                        SexActivity.open(this@ResetPasswordActivity)
                    } else {
                        MobclickAgent.onProfileSignIn(
                            "QQ",
                            SP.get().getInt("USER_ID_NORVEBEX", 0).toString()
                        )

                        MainActivity.open(this@ResetPasswordActivity)
                        // closeAll is called with MainActivity's class name only after
                        // MainActivity has been started.
                        AddActivityUtils.closeAll(MainActivity.javaClass.name)
                    }
                }
            }

            // Only the loader and a toast of the exception message; no login data is stored on
            // failure.
            override fun onError(response: Response<String>, e: Exception?) {
                loadView.hide()
                ToastUtils.showShort(e?.message)
            }
        })
    }

    /**
     *     微信登录 获取用户信息
     */
    fun loginWx(resp: SendAuth.Resp) {
        // Public, unlike loginQQ, and reached from the WeChat callback; resp.code is the
        // authorization code that the server exchanges for the login data.
        val loadView = LoadView.obtain(this).show()
        val request = ApiRequest.obtain(this)
        request.postLoginOAuthWX(resp.code).execute(object : NetBack<Any>() {

            override fun onSuccess(t: Any?, s: String) {
                loadView.hide()
                val data = Json.parse(s).getJSONObject("data")
                // Same decision as loginQQ, keyed on wx_status, with bind type 0.
                if (data.getIntValue("wx_status") == -1) {
                    //手机号码未绑定 需要绑定手机
                    val unionId = data.getString("unionId")

                    PhoneBindActivity.open(this@ResetPasswordActivity, 0, unionId)
                } else {
                    //获取数据成功 跳转主页
                    val token = data.getString("token")
                    val refresh = data.getString("refreshToken")
                    Token.saveToken(token, refresh)
                    SP.get().put("UID", data.getString("uid"))
                    SP.get().put("RY_TOKEN", data.getString("ryToken"))
                    SP.get().put("RY_USER_ID", data.getString("ryUserId"))
                    SP.get().put("USER_IMAGE_NORVEBEX", data.getString("avatar"))
                    SP.get().put("USER_NAME_NORVEBEX", data.getString("nickname"))
                    SP.get().put("USER_MOBILE", data.getString("mobile"))
                    SP.get().put("USER_SEX_NORVEBEX", data.getIntValue("sex"))
                    SP.get().put("status", data.getIntValue("status"))
                    SP.get().put("USER_ID_NORVEBEX", data.getIntValue("userId"))
                    // Unlike the QQ path, a success toast is shown before SexActivity opens.
                    if (-1 == data.getIntValue("status")) {
                        //保存基本数据
                        ToastUtils.showShort("微信登陆成功")
                        SexActivity.open(this@ResetPasswordActivity)
                    } else {
                        // Reported to MobclickAgent as WECHAT, again using the stored userId with
                        // 0 as the default.
                        MobclickAgent.onProfileSignIn(
                            "WECHAT",
                            SP.get().getInt("USER_ID_NORVEBEX", 0).toString()
                        )

                        MainActivity.open(this@ResetPasswordActivity)
                        AddActivityUtils.closeAll(MainActivity.javaClass.name)
                    }
                }
            }

            override fun onError(response: Response<String>, e: Exception?) {
                loadView.hide()
                ToastUtils.showShort(e?.message)
            }
        })
    }

    companion object {

        /**
         * Starts the screen with a plain intent; this activity reads no extras.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, ResetPasswordActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the QQ login result never reaches onComplete, onCancel or
        // onError.
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
    }

}
