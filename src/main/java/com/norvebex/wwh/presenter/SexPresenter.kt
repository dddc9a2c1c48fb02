/*
 * Saves the chosen sex locally and on the server, then stores the server's isFront flag. postSex
 * writes USER_SEX_NORVEBEX before sending, so SearchPresenter picks which sex to query from this
 * value even if the request fails. On code 0 it stores data.isFront under IS_FRONT and calls
 * onData; otherwise it shows the server message.
 */
package com.norvebex.wwh.presenter

import androidx.appcompat.app.AppCompatActivity

import com.norvebex.base.utils.SP
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils

import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SexPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    private var listener: Listener? = null
    init {
        // The hosting activity must implement Listener, or this cast throws ClassCastException.
        listener = activity as Listener
    }

    override fun destroy() {
        finishCalls()
    }

    fun postSex(sex: Int) {
        val param = HashMap<String, Any>()
        param["sex"] = sex
        SP.get().put("USER_SEX_NORVEBEX", sex)

        val call = RetrofitHelper.getApi().gender(param, SystemUtils.header(activity!!))
        addCall(call)
        listener?.onProgress( true)
        call.enqueue(object : Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress( false)
                    val body = response.body()
                    if (body != null) {
                        try {
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            val msg = jsonObject.getString("message")

                            if (code == 0) {
                                // A missing data object or isFront key throws JSONException, which
                                // is caught below, so onData is then not called.
                                val isFront = jsonObject.getJSONObject("data").getInt("isFront")
                                SP.get().put("IS_FRONT",  isFront)
                               listener?.onData()
                            } else {
                                listener?.onToast(msg)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }

            // A network failure shows a fixed toast and hides progress, while the locally saved
            // sex stays as written.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress( false)
                }
            }

        })


    }

    override fun init() {

    }

    interface Listener{
        fun onProgress(b: Boolean)

        fun onData()

        fun onToast(content: String)
    }
}
