/*
 * Posts a picture_id to the albumFee endpoint and closes the activity when the server answers with
 * code 0. Progress is shown through Listener while the call runs, and any other code shows the
 * server message as a toast. destroy clears listener before finishing calls, so replies that
 * arrive afterwards are skipped by the null checks in both callbacks.
 */
package com.norvebex.wwh.presenter

import androidx.appcompat.app.AppCompatActivity

import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils

import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingEnvelopesPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    private var listener: Listener? = null

    init {
        // The hosting activity must implement Listener, or this cast throws ClassCastException.
        listener = activity as Listener
    }

    override fun destroy() {
        // Clearing listener first makes both callbacks ignore any reply that is still in flight.
        listener = null
        finishCalls()
    }
    fun albumFee(pictureId: Int){
        val param = HashMap<String, Any>()
        param["picture_id"] = pictureId

        val call = RetrofitHelper.getApi().albumFee(param, SystemUtils.header(activity!!))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body()
                    if (body != null) {
                        // Reading or parsing the body can throw; such errors are only printed,
                        // after progress has already been hidden.
                        try {
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            val msg = jsonObject.getString("message")

                            if (code == 0) {
                                activity?.finish()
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

    override fun init() {

    }

    interface Listener{
        fun onProgress(b: Boolean)


        fun onToast(msg: String)
    }
}
