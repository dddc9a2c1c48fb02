/*
 * Drives the welcome screen's invite-code step through three network requests, reporting the
 * outcome to the hosting activity through the Listener callbacks. Each request is registered with
 * addCall and turns progress on before it is enqueued. Its callback then turns progress off,
 * parses the body as JSON with code, message and data fields, and treats a code of 0 as success.
 * destroy clears the listener, and every callback checks for it first, so responses that arrive
 * after destroy are dropped.
 */
package com.norvebex.wwh.presenter

import android.app.Activity

import androidx.appcompat.app.AppCompatActivity

import com.norvebex.base.utils.SP
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WelcomePresenter(activity: AppCompatActivity) : BasePresenter(activity) {

    var pageNum = 1
    private var listener: Listener? = null

    init {
        // The hosting activity must implement Listener, or this cast throws ClassCastException
        // when the presenter is constructed.
        this.listener = activity as Listener
    }

    override fun init() {

    }

    override fun destroy() {
        // The listener is cleared before finishCalls, so any callback that still fires sees null
        // and does nothing.
        listener = null
        finishCalls()
    }

    interface Listener {
        fun onToast(msg: String)

        fun onProgress(b: Boolean)

        fun onNext()

        fun onInviteCode(inviteCode: String)
    }

    /**
     * Looks up an invite code already on record. When isShowToast is false, only the toasts are
     * suppressed; progress and onInviteCode are still reported, which suits a silent check on
     * entry.
     */
    fun inviteCode(isShowToast: Boolean) {
        val call = RetrofitHelper.getApi().inviteCode(SystemUtils.header(activity as Activity))
        addCall(call)

        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (null != listener) {
                    if (isShowToast) {
                        listener?.onToast("网络异常")
                    }
                    listener?.onProgress(false)
                }
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (null != listener) {
                    listener?.onProgress(false)

                    // Retrofit gives a null body for non-2xx responses, so an HTTP error ends with
                    // progress hidden and no message.
                    response.body()?.also {
                        try {
                            val json = JSONObject(it.string())
                            val code = json.getInt("code")
                            val msg = json.getString("message")
                            if (code == 0) {
                                //请求成功
                                val data = json.getJSONObject("data")
                                // Only a value of 1 means data carries an inviteCode string; 0 or
                                // any other number takes the no-code branch.
                                if (data.getInt("hasInviteCode") == 1) {
                                    listener?.onInviteCode(data.getString("inviteCode"))
                                } else {
                                    if (isShowToast) {
                                        listener?.onToast("暂无邀请码")
                                    }
                                }
                            } else {
                                if (isShowToast) {
                                    listener?.onToast(msg)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
    }

    /**
     * Submits the entered code as the inviteCode field, using the overload that takes a map.
     */
    fun valid(inviteCode: String) {
        val map = HashMap<String, Any>()
        map["inviteCode"] = inviteCode
        val call = RetrofitHelper.getApi().inviteCode(map, SystemUtils.header(activity as Activity))
        addCall(call)

        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (null != listener) {
                    // Unlike inviteCode, this method always shows the failure toast.
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (null != listener) {
                    listener?.onProgress(false)

                    response.body()?.also {
                        try {
                            val json = JSONObject(it.string())

                            val code = json.getInt("code")
                            val msg = json.getString("message")
                            if (code == 0) {
                                //请求成功
                                SP.get().put("INVITE_CODE", inviteCode)
                                listener?.onNext()
                            } else {
                                listener?.onToast(msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
    }

    /**
     * Lets the user skip the invite step. It is handled like valid, but on success nothing is
     * stored before onNext.
     */
    fun jumpOut() {
        val call = RetrofitHelper.getApi().jumpOut(SystemUtils.header(activity as Activity))
        addCall(call)

        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (null != listener) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (null != listener) {
                    listener?.onProgress(false)

                    response.body()?.also {
                        try {
                            val json = JSONObject(it.string())

                            val code = json.getInt("code")
                            val msg = json.getString("message")
                            if (code == 0) {
                                //请求成功
                                listener?.onNext()
                            } else {
                                listener?.onToast(msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
    }

}
