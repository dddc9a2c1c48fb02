/*
 * Posts the city_name, origin_channel, wechat and reco_person values to the server, and reports
 * loading state and the server's message to the hosting activity through Listener. appCode passes
 * its call to addCall. destroy clears the listener before running finishCalls, so any response
 * that arrives afterwards does nothing.
 */
package com.norvebex.wwh.presenter

import android.app.Activity

import androidx.appcompat.app.AppCompatActivity

import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApplyCodePresenter(activity: AppCompatActivity) : BasePresenter(activity) {

    private var listener: Listener? = null
    var pageNum = 1

    override fun init() {


    }



    override fun destroy() {
        this.listener = null
        finishCalls()
    }

    interface Listener{
        fun onToast(msg:String)
        fun onProgress(b:Boolean)
    }

    init {
        // The cast throws ClassCastException during construction if the activity does not
        // implement Listener.
        this.listener = activity as Listener
    }

    fun appCode(city_name:String, origin_channel:String, wechat:String, reco_person:String){
        val map = hashMapOf<String,Any>()
        map.put("city_name",city_name)
        map.put("origin_channel",origin_channel)
        map.put("wechat",wechat)
        map.put("reco_person",reco_person)
        val call: Call<ResponseBody> = RetrofitHelper.api.appCode(map,
                SystemUtils.header(activity as Activity) )
        addCall(call)
        // Progress is turned on before enqueue and turned off again in both onResponse and
        // onFailure.
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                listener?.run {
                    onProgress(false)
                    val body = response.body()
                    body?.run {
                        // Only the message is shown to the user. A body that is not JSON, or that
                        // lacks the message or code key, throws; the exception is caught, so no
                        // toast appears. Retrofit gives a null body for non-2xx responses, which
                        // also means no toast.
                        try {
                            //getString方法传参为键值对的键名
                            val dataJsonObject = JSONObject(this.string())

                            val msg = dataJsonObject.getString("message")
                            val code = dataJsonObject.getInt("code")
                            onToast(msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }


                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener?.run {
                    onToast("网络异常")
                    onProgress(false)
                }
            }

        })

    }

}
