/*
 * Runs the login screen: account and password logins go to LoginPresenter, whose Listener
 * callbacks (onToast, onProgress, errCode) update this screen, while QQ and WeChat logins run
 * through their SDKs. Each third-party login sends the SDK credential to the server through
 * ApiRequest, then opens phone binding or saves the returned token and profile into SP and opens
 * SexActivity or MainActivity. In debug builds a list of test accounts is kept as JSON in
 * mTestAccountJson and mirrored to test_account.txt under Paths.DIR_APP_STORAGE_PATH, so saved
 * accounts can fill in the login fields.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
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
import com.norvebex.im.constant.Paths
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.entity.LoginEntity
import com.norvebex.wwh.presenter.LoginPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.utils.Token
import com.norvebex.wwh.wxapi.WXEntryActivity
import org.json.JSONObject

/**
 * Implements IUiListener so the QQ SDK can report login results to onComplete, onCancel and
 * onError once onActivityResult forwards them.
 */
class LoginActivity : BaseActivity(), LoginPresenter.Listener, IUiListener {
    /**
     * Created in onCreate and released in onDestroy; null-safe calls cover a click that arrives
     * outside that span.
     */
    var presenter: LoginPresenter? = null
    /**
     * JSON text of a TestAccountBean. Empty means nothing has been loaded or added yet, and every
     * add or delete rewrites the file from this string.
     */
    var mTestAccountJson: String = ""
    /**
     * Kept so that onProgress(false) can hide the overlay that onProgress(true) showed.
     */
    var mLoadView: LoadView? = null

    companion object {
        /**
         * Starts the screen from any Context with no extras.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_login)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)

        presenter =  LoginPresenter(this)
        // The test-account panel is hidden by default; initTestAccountView is what makes it
        // visible.
        val llTestAccount = findViewById<LinearLayout>(R.id.ll_test_account)!!
        llTestAccount.visibility = View.GONE
        // Storage permission is requested only in debug builds, where test_account.txt is read and
        // written; both callbacks are empty, so the result changes nothing on this screen.
        if (AppUtils.isAppDebug()) {
            PermissionUtils.permission(PermissionConstants.STORAGE)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                    }

                    override fun onDenied() {

                    }
                })
                .request()
        }

    }

    /**
     * 增加测试账号
     */
    fun addTestAccount(account: String, password: String) {
        // Does nothing outside debug builds, and an empty account or password only shows a toast.
        if (!AppUtils.isAppDebug()) return
        if(TextUtils.isEmpty(account)) {
            ToastUtils.showShort("请输入账号")
            return
        }
        if(TextUtils.isEmpty(password)) {
            ToastUtils.showShort("请输入密码")
            return
        }

        // Starts a new list when nothing is loaded; otherwise it parses the current JSON so the
        // new entry is appended to it.
        val testAccountBean: TestAccountBean?
        if (TextUtils.isEmpty(mTestAccountJson)) {
            testAccountBean = TestAccountBean()
        } else {
            testAccountBean = Json.parseObject(mTestAccountJson, TestAccountBean::class.java)
        }
        // A duplicate account name returns without saving, so the stored password is not replaced.
        // For example, with "a" already saved, adding "a"/"x" leaves the old password for "a".
        if (testAccountBean!!.accounts.any { it.account == account }) {
            return;
        } else {
            val accountBean: TestAccountBean.AccountBean = TestAccountBean.AccountBean()
            accountBean.account = account
            accountBean.password = password
            testAccountBean.accounts.add(accountBean)
        }
        // The whole list is serialized and overwrites the file, which keeps the file and
        // mTestAccountJson the same.
        mTestAccountJson = JSON.toJSONString(testAccountBean)
        FileIOUtils.writeFileFromString(Paths.DIR_APP_STORAGE_PATH + "/test_account.txt", mTestAccountJson)
        ToastUtils.showShort("添加成功")
    }

    /**
     * 初始化测试账号部分
     *
     */
    fun initTestAccountView() {
        // The file is read only when memory is empty, so accounts already held for this session
        // are not replaced by the file contents.
        if (TextUtils.isEmpty(mTestAccountJson) && FileUtils.isFileExists(Paths.DIR_APP_STORAGE_PATH + "/test_account.txt")) {
            mTestAccountJson = FileIOUtils.readFile2String(Paths.DIR_APP_STORAGE_PATH + "/test_account.txt")
        }
        findViewById<View>(R.id.ll_test_account)!!.visibility = View.VISIBLE
        // The add dialog's content is two EditTexts, account then password, stacked in a vertical
        // LinearLayout.
        findViewById<View>(R.id.tv_add_text_account)!!.setOnClickListener(View.OnClickListener {
            val mobileEdit = EditText(this@LoginActivity)
            mobileEdit.hint = "账号"
            val passwordEdit = EditText(this@LoginActivity)
            passwordEdit.hint = "密码"
            val linear = LinearLayout(this@LoginActivity)
            linear.orientation =  LinearLayout.VERTICAL
            linear.addView(mobileEdit)
            linear.addView(passwordEdit)
            AlertDialog.Builder(this)
                .setView(linear)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定"
                    ,object : DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // AlertDialog buttons dismiss the dialog anyway, so empty input only
                            // shows a toast and nothing is saved.
                            if(TextUtils.isEmpty(mobileEdit.text.toString())){
                                ToastUtils.showShort("请输入账号")
                                return
                            }
                            if(TextUtils.isEmpty(passwordEdit.text.toString())){
                                ToastUtils.showShort("请输入密码")
                                return
                            }
                            addTestAccount(mobileEdit.text.toString(), passwordEdit.text.toString())
                        }
                    }).show()
        })
        // Parses a fresh copy of the list each time, so a deletion acts on what mTestAccountJson
        // holds right now.
        findViewById<View>(R.id.tv_delete_text_account)!!.setOnClickListener(View.OnClickListener {
            if (!TextUtils.isEmpty(mTestAccountJson)) {
                val testAccountBean = Json.parseObject(mTestAccountJson, TestAccountBean::class.java)
                // The labels keep the order of accounts, so the index the dialog reports is the
                // index in accounts.
                val temp = arrayOfNulls<CharSequence>(testAccountBean.accounts.size)
                for (i in 0..testAccountBean.accounts.size - 1) {
                    temp[i] = testAccountBean.accounts[i].account
                }
                AlertDialog.Builder(this@LoginActivity)
                    .setSingleChoiceItems(temp, 0, object : DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface?, i: Int) {
                            di?.dismiss()
                            testAccountBean.accounts.removeAt(i)
                            mTestAccountJson = JSON.toJSONString(testAccountBean)
                            FileIOUtils.writeFileFromString(Paths.DIR_APP_STORAGE_PATH + "/test_account.txt", mTestAccountJson)
                            ToastUtils.showShort("已删除")
                        }
                    })
                    .show()
            } else {
                // After every entry is deleted, the JSON still holds an empty accounts array and
                // is not an empty string, so this toast is skipped and an empty list opens
                // instead.
                ToastUtils.showShort("暂未添加账号")
            }
        })
        // Picking an account only fills the mobile and password fields; the user still has to tap
        // login.
        findViewById<View>(R.id.tv_select_text_account)!!.setOnClickListener {
            if (!TextUtils.isEmpty(mTestAccountJson)) {
                val testAccountBean = Json.parseObject(mTestAccountJson, TestAccountBean::class.java)
                val temp = arrayOfNulls<CharSequence>(testAccountBean.accounts.size)
                for (i in 0..testAccountBean.accounts.size - 1) {
                    temp[i] = testAccountBean.accounts[i].account
                }
                AlertDialog.Builder(this@LoginActivity)
                    .setSingleChoiceItems(temp, 0, object : DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface?, i: Int) {
                            di?.dismiss()
                            findViewById<EditText>(R.id.ed_login_mobile)!!.setText(testAccountBean.accounts[i].account)
                            findViewById<EditText>(R.id.ed_login_password)!!.setText(testAccountBean.accounts[i].password)
                        }
                    })
                    .show()
            } else {
                ToastUtils.showShort("暂未添加账号")
            }
        }
    }

    /**
     * Handles clicks on the views that setListener registers with this activity.
     */
    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_login_finish -> finish()
            R.id.tv_login_next -> {
                // Both fields are trimmed, so "  138 " is sent as "138". The outcome comes back
                // through onToast, onProgress and errCode.
                val mobile: String = findViewById<EditText>(R.id.ed_login_mobile)!!.text.toString().trim()
                val password: String = findViewById<EditText>(R.id.ed_login_password)!!.text.toString().trim()
                presenter?.login(mobile, password)
            }
            R.id.tv_login_forget_password -> ResetPasswordActivity.open(this@LoginActivity)

            R.id.iv_login_qq -> {
                // The package check comes first, so the QQ SDK is never started when QQ is
                // missing.
                if (!AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                    ToastUtils.showShort("请先安装QQ")
                    return
                }
                // A new Tencent instance is made on every tap. Its result comes back through
                // onActivityResult to this activity's IUiListener methods.
                val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
                mTencent.login(this@LoginActivity, "all", this)
            }

            R.id.iv_login_wx -> {
                if (!AppUtils.isAppInstalled("com.tencent.mm")) {
                    ToastUtils.showShort("请先安装微信")
                    return
                }
                // wxLogin is reached only after the WeChat package check passes.
                wxLogin()
            }

            R.id.tv_user_explain -> {
                WebActivity.open(this, "用户协议", "https://m.app.example/statement/proText.html")
            }

            R.id.tv_user_privacy -> {
                WebActivity.open(this, "隐私协议", "https://m.app.example/statement/privacy.html")
            }
        }
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_login_finish)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login_next)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login_forget_password)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_wx)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_qq)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_wb)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_user_explain)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_user_privacy)!!.setOnClickListener(this)
    }

    /**
     * Presenter messages go through BaseActivity's showToast.
     */
    override fun onToast(content: String) {
        showToast(content)
    }

    /**
     * Called with true when a presenter request starts and false when it ends. The overlay
     * reference is kept only so the matching false call can hide it.
     */
    override fun onProgress(b: Boolean) {
        var textView = findViewById<TextView>(R.id.tv_login_next)!!
        textView.setEnabled(b)
        if (b) {
            mLoadView = LoadView.obtain(this).show().setViewEnabled(false, R.id.iv_login_finish)
        } else {
            mLoadView?.hide()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter after the base class has run its own teardown.
        presenter?.destroy()
    }

    /**
     * Shows the frozen-account dialog from view_frozen. When freezeLen is "永久冻结" a fixed permanent
     * message is shown; otherwise length, unit and expiry are joined, so "3" and "天" give
     * "被暂时冻结3天，" followed by freezeExpired and "可登录".
     */
    override fun errCode(data: LoginEntity.DataBean) {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_frozen, null)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)!!
        val tvContent = view.findViewById<TextView>(R.id.tv_content)!!
        val tvBecome = view.findViewById<TextView>(R.id.tv_become)!!
        if (data.freezeLen.equals("永久冻结")) {
            tvContent.text = "因违规操作，该账号已被永久冻结"
        } else {
            tvContent.text = "被暂时冻结" + data.freezeLen + data.freezeUnit + "，" + data.freezeExpired + "可登录"
        }
        val dialog = builder.create()
        // The custom view is set after show(), so it replaces the content the dialog builds when
        // it is first shown; when there is no window the dialog is never shown.
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }
        dialog.setOnDismissListener() {
            dialog.dismiss()
        }

        ivClose.setOnClickListener {
            dialog.dismiss()
        }

        // The appeal button closes the dialog and opens data.appealH5 in WebActivity.
        tvBecome.setOnClickListener {
            dialog.dismiss()
            Log.i("=====",data.appealH5)
            WebActivity.open(this, "冻结申诉", data.appealH5!!)
        }
    }

    /**
     * The QQ SDK result is cast to a JSONObject, and loginQQ reads openid, access_token and
     * expires_in from it.
     */
    override fun onComplete(result: Any?) {
        LogUtils.d("onComplete", result?.javaClass?.name)
        var jsonObject = result as JSONObject
        loginQQ(jsonObject)
    }

    override fun onCancel() {
        LogUtils.d("onCancel")
        ToastUtils.showShort("QQ登录取消")
    }

    override fun onError(error: UiError?) {
        LogUtils.d("onError")
        ToastUtils.showShort("QQ登录失败")
    }

    /**
     * 微信登录
     */
    private fun wxLogin() {
        // Sends a WeChat auth request with the snsapi_userinfo scope. The reply comes through
        // WXEntryActivity's callback, and only a successful SendAuth.Resp goes on to loginWx.
        var api: IWXAPI = WXAPIFactory.createWXAPI(this, MyConstants.WEIXIN_APP_ID)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        api.sendReq(req)
        WXEntryActivity.setCallBack(object : WXEntryActivity.CallBack {
            override fun onSuccess(resp: BaseResp) {
                if (resp is SendAuth.Resp) {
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
        // org.json's getString throws JSONException when a key is missing, so all three keys must
        // be present.
        val openId = jsonObject.getString("openid")
        val accessToken = jsonObject.getString("access_token")
        val expiresIn = jsonObject.getString("expires_in")
        val loadView = LoadView(this).show()
        // The overlay is hidden in both onSuccess and onError, so it never stays up after the
        // request finishes.
        ApiRequest.obtain(this).postLoginOAuthQQ(openId, accessToken, expiresIn)
            .execute(object : NetBack<Any>() {
                override fun onSuccess(t: Any, json: String) {
                    loadView.hide()
                    val data = Json.parse(json).getJSONObject("data")
                    // When qqStatus is -1 the user goes to PhoneBindActivity with 1 and the
                    // unionId instead of being logged in; the WeChat path passes 0.
                    if (data.getIntValue("qqStatus") == -1) {
                        val unionId = data.getString("unionId")
                        PhoneBindActivity.open(this@LoginActivity, 1, unionId)
                    } else {
                        val token = data.getString("token")
                        val refreshToken = data.getString("refreshToken")
                        // Saves the tokens, then copies the profile fields into SP under fixed
                        // keys. The numeric fields use getIntValue, which is fastjson's accessor
                        // for int values.
                        Token.saveToken(token, refreshToken)
                        SP.get().put("RY_TOKEN", data.getString("ryToken"))
                        SP.get().put("RY_USER_ID", data.getString("ryUserId"))
                        SP.get().put("USER_IMAGE_NORVEBEX", data.getString("avatar"))
                        SP.get().put("USER_NAME_NORVEBEX", data.getString("nickname"))
                        SP.get().put("UID", data.getString("uid"))
                        SP.get().put("USER_MOBILE", data.getString("mobile"))
                        SP.get().put("USER_SEX_NORVEBEX", data.getIntValue("sex"))
                        SP.get().put("status", data.getIntValue("status"))
                        SP.get().put("USER_ID_NORVEBEX", data.getIntValue("userId"))

                        // A status of -1 sends the user to SexActivity. Any other status records
                        // the analytics sign-in, opens MainActivity and passes
                        // MainActivity.javaClass.name to AddActivityUtils.closeAll.
                        if (-1 == data.getIntValue("status")) {
                            SexActivity.open(this@LoginActivity)
                        } else {
                            // The user id is read back from the SP value just written, and 0 is
                            // used if it is missing.
                            MobclickAgent.onProfileSignIn("QQ", SP.get().getInt("USER_ID_NORVEBEX", 0).toString())
                            MainActivity.open(this@LoginActivity)
                            AddActivityUtils.closeAll(MainActivity.javaClass.name)
                        }
                    }
                }

                // Hides the overlay and toasts the exception message, which may be null.
                override fun onError(response: Response<String>?, e: Exception?) {
                    loadView.hide()
                    ToastUtils.showShort(e?.message)
                }
            })
    }

    /**
     * 微信登录
     */
    fun loginWx(resp: SendAuth.Resp) {
        // The code from the WeChat auth response is the only value sent to the server.
        val loadView = LoadView.obtain(this).show()
        ApiRequest.obtain(this).postLoginOAuthWX(resp.code).execute(object : NetBack<Any>() {
            override fun onSuccess(t: Any, json: String) {
                loadView.hide()
                val data = Json.parse(json).getJSONObject("data")
                // Works like the QQ path, except that it checks wxStatus and passes 0 to
                // PhoneBindActivity.
                if (data.getIntValue("wxStatus") == -1) {
                    val unionId = data.getString("unionId")
                    PhoneBindActivity.open(this@LoginActivity, 0, unionId)
                } else {
                    val token = data.getString("token")
                    val refreshToken = data.getString("refreshToken")
                    Token.saveToken(token, refreshToken)
                    SP.get().put("RY_TOKEN", data.getString("ryToken"))
                    SP.get().put("RY_USER_ID", data.getString("ryUserId"))
                    SP.get().put("USER_IMAGE_NORVEBEX", data.getString("avatar"))
                    SP.get().put("USER_NAME_NORVEBEX", data.getString("nickname"))
                    SP.get().put("USER_MOBILE", data.getString("mobile"))
                    SP.get().put("UID", data.getString("uid"))
                    SP.get().put("USER_SEX_NORVEBEX", data.getIntValue("sex"))
                    SP.get().put("status", data.getIntValue("status"))
                    SP.get().put("USER_ID_NORVEBEX", data.getIntValue("userId"))

                    if (-1 == data.getIntValue("status")) {
                        // This toast shows only on the branch that goes on to SexActivity.
                        ToastUtils.showShort("微信登陆成功")
                        SexActivity.open(this@LoginActivity)
                    } else {
                        // Analytics sign-in uses the provider name "WECHAT" and the user id stored
                        // just above.
                        MobclickAgent.onProfileSignIn("WECHAT", SP.get().getInt("USER_ID_NORVEBEX", 0).toString())
                        MainActivity.open(this@LoginActivity)
                        AddActivityUtils.closeAll(MainActivity.javaClass.name)
                    }
                }
            }

            override fun onError(response: Response<String>?, e: Exception?) {
                loadView.hide()
                ToastUtils.showShort(e?.message)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing the result to the Tencent SDK is what lets a QQ login reach onComplete, onCancel
        // or onError on this activity.
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
    }

    /**
     * The shape of test_account.txt: an accounts array of account/password pairs. Default values
     * let the parser build empty instances before filling them in.
     */
    class TestAccountBean {
        var accounts = ArrayList<AccountBean>()

        class AccountBean {
            var account = ""
            var password = ""
        }
    }

}
