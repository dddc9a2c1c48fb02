/*
 * Drives phone-number registration for an activity that must also implement Listener. sendCode
 * asks the server for an SMS code and, on success, starts a one-minute countdown that reports the
 * remaining seconds back to the listener. register checks the form, posts it with the device id
 * and routes the reply into stored session data plus navigation. Both requests are registered with
 * addCall so destroy can release them along with the timer. init must run before sendCode, because
 * the timer that sendCode starts is created there.
 */
package com.norvebex.wwh.presenter

import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.base.utils.DeviceId
import com.norvebex.base.utils.SP
import com.norvebex.wwh.activity.MainActivity
import com.norvebex.wwh.activity.SexActivity
import com.norvebex.wwh.entity.LoginEntity
import com.norvebex.wwh.im.IM
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils
import com.norvebex.wwh.utils.Token
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity passed in is both the context for requests and, through the cast in the init block,
 * the Listener.
 */
class RegisterPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    /**
     * Set only in the init block; all toast, progress and button feedback goes through it, and
     * each use checks it for null first.
     */
    var listener: Listener? = null
        private set

    /**
     * Null until init runs; sendCode starts the countdown only when it exists.
     */
    private var timer: MyCountDownTimer? = null

    override fun init() {
        // 60000 ms total with 1000 ms ticks gives about one tick per second for a minute.
        this.timer = MyCountDownTimer(60000, 1000)
    }

    override fun destroy() {
        // Releases the calls registered through addCall, then stops the countdown so onTick and
        // onFinish stop reaching the listener.
        finishCalls()
        if (this.timer != null) {
            this.timer!!.cancel()
        }
    }

    fun sendCode(mobile: String) {
        // An empty number is rejected locally with a toast and no request; TextUtils.isEmpty also
        // treats null as empty.
        if (TextUtils.isEmpty(mobile)) {
            if (listener != null) {
                listener!!.onToast("请填写手机号")
            }
            return
        }
        val map = HashMap<String, Any>()
        map["mobile"] = mobile
        // activity!! throws if the base presenter's activity reference is null at this point.
        val call = RetrofitHelper.getApi().sendCode(map, SystemUtils.header(activity!!))
        // Registered before enqueue so destroy can reach it while it is still pending.
        addCall(call)
        if (listener != null) {
            listener!!.onProgress(true)
        }
        // Retrofit on Android delivers these callbacks on the main thread, so they can update the
        // listener and start the timer directly.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    if (listener != null) {
                        listener!!.onProgress(false)
                    }
                    val body = response.body()
                    // A null body, as Retrofit gives for a non-2xx status, ends with no toast
                    // after progress is turned off.
                    if (body != null) {
                        try {
                            // A non-JSON body or a missing code or message key throws inside the
                            // try and is only printed.
                            val object_ = JSONObject(body.string())
                            val message = object_.getString("message")
                            // The server signals success with the string 0; the message is toasted
                            // either way, but only success starts the countdown that locks the
                            // send button.
                            if ("0" == object_.getString("code")) {
                                if (listener != null) {
                                    listener!!.onToast(message)
                                }
                                if (timer != null && timer != null) {
                                    timer!!.start()
                                }
                            } else {
                                if (listener != null) {
                                    listener!!.onToast(message)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                }
            }

            // A transport failure shows a generic network error and clears progress; the timer is
            // not started, so the user can retry at once.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    if (listener != null) {
                        listener!!.onToast("网络异常")
                    }
                    if (listener != null) {
                        listener!!.onProgress(false)
                    }
                }
            }
        })
    }

    fun register(
        mobile: String,
        password: String,
        valid_code: String,
        longitude: String = "",
        latitude: String = ""
    ) {
        // Checks run in the order mobile, code, password, so only the first missing field is
        // reported.
        if (TextUtils.isEmpty(mobile)) {
            if (listener != null) {
                listener!!.onToast("请填写手机号")
            }
            return
        }
        if (TextUtils.isEmpty(valid_code)) {
            if (listener != null) {
                listener!!.onToast("请填写验证码")
            }
            return
        }
        if (TextUtils.isEmpty(password)) {
            if (listener != null) {
                listener!!.onToast("请填写密码")
            }
            return
        }
        // Longitude and latitude default to empty strings, so both keys are always sent.
        val map = HashMap<String, Any>()
        map["mobile"] = mobile
        map["longitude"] = longitude
        map["latitude"] = latitude
        map["password"] = password
        map["smsCode"] = valid_code
        val deviceId = DeviceId.get()
        map["deviceId"] = deviceId
        val call = RetrofitHelper.getApi().register(map, SystemUtils.header(activity!!))
        addCall(call)
        if (listener != null) {
            listener!!.onProgress(true)
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    if (listener != null) {
                        listener!!.onProgress(false)
                    }
                    val body = response.body()
                    if (body != null) {

                        try {
                            val string = body.string()
                            // The raw string is kept because it is parsed again into LoginEntity
                            // further down.
                            val jsonObject = Json.parse(string)
                            val code = jsonObject.getIntValue("code")
                            val msg = jsonObject.getString("message")
                            Log.e("111", "code==$code")
                            Log.e("111", "msg==$msg")

                            // Any nonzero code only toasts the server message.
                            if (code == 0) {

                                val json = jsonObject.getJSONObject("data")
                                val status = json.getInteger("status")
                                // A missing status takes the same branch as a nonzero one and ends
                                // at SexActivity; only status 0 goes straight to MainActivity.
                                if (status == null || status != 0) {
                                    // When a salesman code is cached on disk, it is submitted with
                                    // the new userId first, and saveLoginUserInfo runs from
                                    // onFinish so saving waits until that submission is done.
                                    val salesmanCode = CacheDiskUtils.getInstance().getString("SALESMAN_CODE")
                                    if (TextUtils.isEmpty(salesmanCode)) {
                                        saveLoginUserInfo(string, mobile)
                                    } else {
                                        val userId = json.getIntValue("userId")
                                        // The concatenation only yields the id as text, e.g. 42
                                        // becomes "42".
                                        ApiRequest.obtain(activity).postSubmitSalesmanCode(userId.toString() + "", salesmanCode)
                                            .execute(object : NetBack<Any>() {
                                                override fun onFinish() {
                                                    super.onFinish()
                                                    saveLoginUserInfo(string, mobile)
                                                }
                                            })
                                    }
                                } else {
                                    // Stores the same fields as saveLoginUserInfo, but then signs
                                    // the user into analytics and opens MainActivity instead of
                                    // the sex screen.
                                    val result = Json.parseObject(string, LoginEntity::class.java)
                                    val data = result.data
                                    if (data != null) {
                                        val sp = SP.get()
                                        if (!TextUtils.isEmpty(data.token)) {
                                            Token.saveToken(data.token!!, data.refreshToken.toString() + "")
                                            CacheDiskUtils.getInstance().put("REFRESH_TOKEN", data.refreshToken)
                                            sp.put("RY_TOKEN", data.ryToken)
                                            sp.put("RY_USER_ID", data.ryUserId)
                                            sp.put("USER_IMAGE_NORVEBEX", data.avatar)
                                            sp.put("USER_NAME_NORVEBEX", data.nickname)
                                            sp.put("USER_MOBILE", mobile)
                                            sp.put("USER_SEX_NORVEBEX", data.sex)
                                            sp.put("USER_ID_NORVEBEX", data.userId)
                                            sp.put("status", data.status)

                                            // Reads back the id just written, defaulting to 0 if
                                            // absent, and reports it as the analytics profile id
                                            // under the SELF provider.
                                            MobclickAgent.onProfileSignIn("SELF", SP.get().getInt("USER_ID_NORVEBEX", 0).toString())
                                            MainActivity.open(activity)
                                            AddActivityUtils.closeAll(MainActivity.javaClass.name)
                                        } else {
                                            ToastUtils.showShort("登录失败，无法获取凭证")
                                            // Returning here means nothing is stored and the IM
                                            // connect below is skipped.
                                            return
                                        }
                                    }

                                    // Reached after a token was stored and also when data is null.
                                    IM.INSTANCE.connect()
                                }


                            } else {
                                if (listener != null) {
                                    listener!!.onToast(msg)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                }
            }

            // Same handling as the code request: a network error toast, then progress off.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    if (listener != null) {
                        listener!!.onToast("网络异常")
                    }
                    if (listener != null) {
                        listener!!.onProgress(false)
                    }
                }
            }
        })
    }

    /**
     * 保存用户信息
     * @param json 用户信息
     * @param mobile 用户手机号
     */
    fun saveLoginUserInfo(json: String, mobile: String) {
        // Parses the full register response again; nothing happens when data is null, and an empty
        // token only shows a toast.
        val result = Json.parseObject(json, LoginEntity::class.java)
        val data = result.data
        if (data != null) {
            val sp = SP.get()
            if (!TextUtils.isEmpty(data.token)) {
                // If refreshToken is null, toString() yields the text null, so saveToken always
                // gets a non-null string.
                Token.saveToken(data.token!!, data.refreshToken.toString() + "")
                CacheDiskUtils.getInstance().put("REFRESH_TOKEN", data.refreshToken)

                sp.put("RY_TOKEN", data.ryToken)
                sp.put("RY_USER_ID", data.ryUserId)
                sp.put("USER_IMAGE_NORVEBEX", data.avatar)
                sp.put("USER_NAME_NORVEBEX", data.nickname)
                sp.put("USER_MOBILE", mobile)
                sp.put("USER_SEX_NORVEBEX", data.sex)
                sp.put("USER_ID_NORVEBEX", data.userId)
                sp.put("status", data.status)
                // Opens sex selection and connects IM, then finishes this screen so back
                // navigation skips it.
                SexActivity.open(activity)
                IM.INSTANCE.connect()
                activity?.finish()
            } else {
                ToastUtils.showShort("登录失败，无法获取凭证")
            }
        }
    }

    /**
     * Implemented by the hosting activity; setSendCodeClickable carries both the enabled state and
     * the button label during the countdown.
     */
    interface Listener {
        fun onToast(content: String)
        fun onProgress(start: Boolean)
        fun setSendCodeClickable(clickable: Boolean, msg: String)
    }

    /**
     * Inner so it can reach the presenter's listener; ticks disable the send button with a seconds
     * label, and the finish re-enables it with the default label.
     */
    inner class MyCountDownTimer(// 总共的时间，间隔
        millisInFuture: Long, countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(l: Long) {
            if (listener != null) {
                if (listener != null) {
                    // l / 1000 is integer division, e.g. 42750 ms left shows 42 seconds.
                    listener!!.setSendCodeClickable(false, "重新获取" + (l / 1000).toString() + "秒")
                }
            }
        }

        override fun onFinish() {
            if (listener != null) {
                if (listener != null) {
                    listener!!.setSendCodeClickable(true, "获取验证码")
                }
            }
        }
    }

    /**
     * Runs after the property initializers; the cast throws ClassCastException if the activity
     * does not implement Listener.
     */
    init {
        this.listener = activity as Listener
    }
}
