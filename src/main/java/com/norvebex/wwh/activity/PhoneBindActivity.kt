/*
 * Binds a phone number to an account identified by an unionid extra, collecting a mobile number,
 * SMS code and password. The user first requests a code with sendCode, which starts a 60-second
 * countdown on the send button; pressing OK runs getLocation, which tries a network location
 * lookup on a background pool and then always hands coordinates to phoneNumberBind on the UI
 * thread. A successful bind stores tokens and profile fields in SP, optionally submits a cached
 * salesman code, then routes to SexActivity or MainActivity and finishes. The countdown timer is
 * the only state kept across calls and is cancelled in onDestroy.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.amap.api.netlocation.AMapNetworkLocationClient
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.SP
import com.norvebex.base.utils.ThreadUtil
import com.norvebex.base.view.LoadView
import com.norvebex.wwh.im.activity.BaseActivity
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.utils.Token

class PhoneBindActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.norvebex.wwh.R.layout.activity_phone_bind)

        val window = window
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        setActionTitle("绑定手机号")
        // OK goes through getLocation rather than straight to phoneNumberBind, so every bind
        // attempt carries coordinates, either real ones or the "0","0" fallback.
        findViewById<TextView>(com.norvebex.wwh.R.id.tv_ok)!!.setOnClickListener { getLocation() }
        findViewById<TextView>(com.norvebex.wwh.R.id.tv_send_code)!!.setOnClickListener { sendCode() }
        // Asks for location permission on open; getLocation later only checks whether it was
        // granted and never asks again itself.
        requestLocation()
    }

    private fun requestLocation() {
        PermissionUtils.permission(PermissionConstants.LOCATION)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {

                    }

                    override fun onDenied() {

                    }
                }).request()
    }

    /**
     * Validation is only non-empty and exactly 11 characters, so "12345678901" passes and a
     * 10-digit number is rejected before any request.
     */
    private fun sendCode() {
        val mobile = findViewById<EditText>(com.norvebex.wwh.R.id.et_phone)!!.text.toString()
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShort("请输入手机号")
            return
        }
        if (mobile.length != 11) {
            ToastUtils.showShort("请输入正确的手机号")
            return
        }
        val loadView = LoadView.obtain(this).show()
        ApiRequest.obtain(this).postRegisterSmsCode(mobile)
                .execute(object : NetBack<Any?>() {
                    override fun onSuccess(t: Any?, json: String?) {
                        loadView.hide()
                        ToastUtils.showShort("验证码已发送")
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the button usable at once.
                        codeCountDownTimer()
                    }

                    override fun onError(response: Response<String?>?, e: Exception?) {
                        loadView.hide()
                        ToastUtils.showShort(e?.message)
                    }
                })
    }

    /**
     * Held so onDestroy can cancel it; without the cancel, ticks would keep updating the button
     * after the activity is gone.
     */
    private var mCountDownTimer: CountDownTimer? = null
    override fun onDestroy() {
        super.onDestroy()
        mCountDownTimer?.cancel()
    }

    /**
     * Each call replaces mCountDownTimer without cancelling the previous one, but the button is
     * disabled while a countdown runs, so sendCode cannot normally start a second one.
     */
    fun codeCountDownTimer() {
        mCountDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division of the remaining milliseconds shows whole seconds, e.g. 45500
                // ms displays "45".
                findViewById<TextView>(com.norvebex.wwh.R.id.tv_send_code)!!.text = (millisUntilFinished / 1000).toString()
                findViewById<TextView>(com.norvebex.wwh.R.id.tv_send_code)!!.isEnabled = false
                findViewById<TextView>(com.norvebex.wwh.R.id.tv_send_code)!!.setTextColor(Color.GRAY)
            }

            // Re-enables the button and restores its label and theme color once the 60000 ms
            // elapse.
            override fun onFinish() {
                findViewById<TextView>(com.norvebex.wwh.R.id.tv_send_code)!!.isEnabled = true
                findViewById<TextView>(com.norvebex.wwh.R.id.tv_send_code)!!.text = "发送验证码"
                findViewById<TextView>(com.norvebex.wwh.R.id.tv_send_code)!!.setTextColor(ColorUtils.getColor(com.norvebex.wwh.R.color.zhu_color))
            }
        }
        mCountDownTimer?.start()
    }

    /**
     * Every path ends in exactly one phoneNumberBind call: with real coordinates, or with "0","0"
     * when permission is missing, the response code is not "1", or any exception is thrown.
     */
    fun getLocation() {
        if (PermissionUtils.isGranted(PermissionConstants.LOCATION)) {
            // The network lookup is blocking, so it runs on the shared pool instead of the UI
            // thread.
            ThreadUtil.POOL.submit {
                try {
                    val client = AMapNetworkLocationClient(this@PhoneBindActivity)
                    client.setApiKey("YOUR_AMAP_API_KEY")//设置高德key
                    val result = client.networkLocation
                    val object1 = Json.parse(result)
                    // The response code is compared as a string; only "1" is treated as a
                    // successful fix.
                    if (object1.getString("code") == "1") {
                        val location = object1.getJSONObject("location")
                        // cenx supplies the longitude and ceny the latitude, matching the order
                        // phoneNumberBind expects.
                        val longitude = location.getDoubleValue("cenx")
                        val latitude = location.getDoubleValue("ceny")
                        val positionCity = object1.getJSONObject("revergeo").getString("city")
                        // The city is cached in SP only on a successful fix; fallback paths leave
                        // any earlier value in place.
                        SP.get().put("positionCity", positionCity)
                        LogUtils.d("高德定位", result, longitude.toString(), latitude.toString())
                        // phoneNumberBind reads EditTexts and shows toasts, so it must be posted
                        // back to the UI thread.
                        runOnUiThread {
                            phoneNumberBind(longitude.toString(), latitude.toString())
                        }
                    } else {
                        runOnUiThread {
                            phoneNumberBind("0", "0")
                        }
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        phoneNumberBind("0", "0")
                    }
                }
            }

        } else {
            phoneNumberBind("0", "0")
        }
    }

    /**
     * Re-validates the mobile number because the field may have changed since the code was sent,
     * then checks code and password before any request is made.
     */
    internal fun phoneNumberBind(longitude: String, latitude: String) {
        val mobile = findViewById<EditText>(com.norvebex.wwh.R.id.et_phone)!!.text.toString()
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShort("请输入手机号")
            return
        }
        if (mobile.length != 11) {
            ToastUtils.showShort("请输入正确的手机号")
            return
        }
        val code = findViewById<EditText>(com.norvebex.wwh.R.id.et_code)!!.text.toString()
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort("请输入验证码")
            return
        }
        val pwd = findViewById<EditText>(com.norvebex.wwh.R.id.et_password)!!.text.toString()
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort("请输入密码")
            return
        }
        // Any type other than 0 is sent as "1".
        val type = intent.getIntExtra("type", 0)
        // The non-null assertion relies on open() always putting a unionid extra.
        val unionid = intent.getStringExtra("unionid")!!
        val loadView = LoadView.obtain(this).show()
        ApiRequest.obtain(this)
                .postOauthBindPhoneNum(mobile, pwd, code, unionid, (if (type == 0) "0" else "1"), longitude, latitude)
                .execute(object : NetBack<Any?>() {
                    override fun onSuccess(t: Any?, json: String?) {
                        // Login data sits under "data" in the raw JSON rather than in the typed
                        // result t.
                        val jsonObject = Json.parse(json).getJSONObject("data")
                        val token = jsonObject.getString("token")
                        val refreshToken = jsonObject.getString("refreshToken")
                        Token.saveToken(token, refreshToken) //存储登录信息
                        SP.get().put("UID", jsonObject.getString("uid"))
                        SP.get().put("USER_ID_NORVEBEX", jsonObject.getIntValue("userId"))
                        SP.get().put("RY_TOKEN", jsonObject.getString("ryToken"))
                        SP.get().put("RY_USER_ID", jsonObject.getString("ryUserId"))
                        SP.get().put("USER_IMAGE_NORVEBEX", jsonObject.getString("avatar"))
                        SP.get().put("USER_NAME_NORVEBEX", jsonObject.getString("nickname"))
                        SP.get().put("USER_MOBILE", jsonObject.getString("mobile"))
                        SP.get().put("USER_SEX_NORVEBEX", jsonObject.getIntValue("sex"))
                        // status is stored and also decides routing below: -1 leads to
                        // SexActivity, any other value to MainActivity.
                        SP.get().put("status", jsonObject.getIntValue("status"))
                        // A salesman code cached on disk adds an extra submit request before
                        // routing; an empty value skips it.
                        val code = CacheDiskUtils.getInstance().getString("SALESMAN_CODE")
                        if (TextUtils.isEmpty(code)) {
                            loadView.hide()
                            if (-1 == jsonObject.getIntValue("status")) SexActivity.open(this@PhoneBindActivity)
                            else {
                                MainActivity.open(this@PhoneBindActivity)
                                // After MainActivity is opened, the activity stack is cleared
                                // except for the class name passed in.
                                com.norvebex.base.utils.AddActivityUtils.closeAll(MainActivity.javaClass.name)
                            }
                            finish()
                        } else {
                            val userId = jsonObject.getIntValue("userId")
                            ApiRequest.obtain(this@PhoneBindActivity)
                                    .postSubmitSalesmanCode(userId.toString(), code).execute(object : NetBack<Any?>() {
                                        override fun onFinish() {
                                            super.onFinish()
                                            loadView.hide()
                                            if (-1 == jsonObject.getIntValue("status")) {
                                                SexActivity.open(this@PhoneBindActivity)
                                            } else {
                                                MainActivity.open(this@PhoneBindActivity)
                                                com.norvebex.base.utils.AddActivityUtils.closeAll(MainActivity.javaClass.name)
                                            }
                                            finish()
                                        }
                                    })
                        }
                    }

                    // On bind failure the screen stays open with its inputs kept, so the user can
                    // retry.
                    override fun onError(response: Response<String?>?, e: Exception?) {
                        loadView.hide()
                        ToastUtils.showShort(e?.message)
                    }
                })
    }

    companion object {
        /**
         * Puts the type and unionid extras that phoneNumberBind reads when binding.
         */
        fun open(context: Context, type: Int, unionid: String) {
            context.startActivity(Intent(context, PhoneBindActivity::class.java).putExtra("type", type).putExtra("unionid", unionid))
        }
    }

}
