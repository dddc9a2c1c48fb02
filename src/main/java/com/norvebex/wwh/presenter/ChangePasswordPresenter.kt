/*
 * Checks the old and new password inputs, sends them as a change request, and reports progress and
 * the server's message through Listener. Empty input stops the method before any request is made.
 * The activity is finished only when the server returns code "0". destroy calls finishCalls but
 * leaves the listener set.
 */
package com.norvebex.wwh.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordPresenter(activity: AppCompatActivity) : BasePresenter(activity) {

    private var listener: ChangePasswordPresenter.Listener? = activity as Listener?

    interface Listener {
        fun onProgress(showing: Boolean)
        fun onToast(msg: String)
    }

    override fun init() {

    }

    override fun destroy() {
        finishCalls()
    }


    /**
     * 修改密码
     */
    fun changePassword(jiu: String, xin: String) {
        // TextUtils.isEmpty is true for null or "", so either case shows a prompt and returns.
        if (TextUtils.isEmpty(jiu)) {
            listener?.onToast("请输入旧密码")
            return
        }
        if (TextUtils.isEmpty(xin)) {
            listener?.onToast("请输入新密码")
            return
        }
        val map = HashMap<String, Any>()
        map["password"] = jiu
        map["newPassword"] = xin
        val call = RetrofitHelper.api.changePassword(map, SystemUtils.header(activity!!))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body()
                    if (body != null) {
                        try {
                            val json = JSONObject(body.string())
                            // getString also returns a numeric code as text, so both 0 and "0"
                            // match the success check.
                            val code = json.getString("code")
                            val msg = json.getString("message")
                            // The server's message is shown for success and failure alike.
                            listener?.onToast(msg)
                            if ("0" == code) {
                                activity?.finish()
                            }
                        } catch (e: Exception) {
                            // Malformed JSON or a missing code or message field ends here with no
                            // toast and no finish.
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

}
