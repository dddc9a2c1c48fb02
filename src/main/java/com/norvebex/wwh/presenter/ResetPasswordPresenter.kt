/*
 * Drives a forgot-password screen: it requests a verification code for a mobile number, locks the
 * resend button behind a 60-second countdown, and submits the new password with the code. sendCode
 * and forget each check their inputs, post a map through RetrofitHelper, register the call with
 * addCall and pass progress and the server message to the listener, which is the hosting activity.
 * init must run before a successful sendCode can start the countdown, because the timer is created
 * there. A "code" of "0" means success: sendCode then starts the timer and forget closes the
 * activity.
 */
package com.norvebex.wwh.presenter

import android.os.CountDownTimer
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.norvebex.wwh.request.RetrofitHelper
import java.util.HashMap
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPasswordPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    private var listener: Listener? = null
    /**
     * Null until init, so a successful sendCode before init skips the countdown.
     */
    private var timer: MyCountDownTimer? = null

    init {
        listener = activity as Listener
    }

    override fun init() {
        timer = MyCountDownTimer(60000L, 1000)
    }

    /**
     * Cancelling stops further onTick and onFinish calls that would update the listener after the
     * screen is gone.
     */
    override fun destroy() {
        finishCalls()
        if (timer != null) {
            timer!!.cancel()
        }
    }

    /**
     * Only emptiness is checked here; the format of the number is left to the server.
     */
    fun sendCode(mobile: String) {
        if (TextUtils.isEmpty(mobile)) {
            listener?.onToast("请填写手机号")
            return
        }
        val map = HashMap<String, Any>()
        map["mobile"] = mobile
        val call = RetrofitHelper.getApi().sendForgetCode(map)
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val bodyCopy = response.body()
                    if (bodyCopy != null) {
                        try {
                            val obj = JSONObject(bodyCopy!!.string())
                            val msg = obj.getString("message")
                            // org.json's getString also converts a numeric code, so both 0 and "0"
                            // match the check below.
                            val code = obj.getString("code")
                            if ("0" == code) {
                                listener?.onToast(msg)
                                // The countdown starts only on success, so a rejected request
                                // leaves the send button enabled.
                                if(timer!=null){
                                    timer!!.start()
                                }
                            } else {
                                listener?.onToast(msg)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }

        })

    }


    /**
     * Checks run mobile, then code, then password, and the first empty field toasts and returns
     * before any request is made.
     */
    fun forget(
            mobile: String,
            password: String,
            valid_code: String
    ) {
        if (TextUtils.isEmpty(mobile)) {
            listener?.onToast("请填写手机号")
            return
        }
        if (TextUtils.isEmpty(valid_code)) {
            listener?.onToast("请填写验证码")
            return
        }
        if (TextUtils.isEmpty(password)) {
            listener?.onToast("请填写密码")
            return
        }
        val map = HashMap<String, Any>()
        map["mobile"] = mobile
        map["password"] = password
        map["valid_code"] = valid_code
        val call = RetrofitHelper.getApi().forget(map)
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val bodyCopy = response.body()
                    if (bodyCopy != null) {
                        try {
                            val obj = JSONObject(bodyCopy!!.string())
                            val code = obj.getString("code")
                            val message = obj.getString("message")
                            // The server message is shown whatever the code; only "0" finishes the
                            // activity.
                            listener?.onToast(message)
                            if ("0" == code) {
                                activity?.finish()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }

        })
    }

    /**
     * Inner class so the ticks can reach the presenter's listener; remaining time is floored to
     * whole seconds, e.g. 45500 ms shows 45.
     */
    internal inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            listener?.setSendCodeClickable(false, "重新获取" + (millisUntilFinished / 1000).toString() + "秒")
        }

        /**
         * Re-enables the button and restores its original label once the 60 seconds end.
         */
        override fun onFinish() {
            listener?.setSendCodeClickable(true, "获取验证码")
        }

    }

    /**
     * Implemented by the hosting activity; setSendCodeClickable toggles the resend button and sets
     * its text.
     */
    interface Listener {
        fun onToast(msg: String)

        fun onProgress(show: Boolean)

        fun setSendCodeClickable(clickable: Boolean, msg: String)
    }

}
