/*
 * Files a report against one activity. init() reads the activityId extra from the launching
 * intent, and peopleReport posts that id with a reason and a remark. Progress and the server's
 * message go through the host's Listener. A response code of 0 finishes the activity. destroy()
 * nulls the listener and calls finishCalls(), after which the null checks make callbacks do
 * nothing.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class ReportActivityPresenter internal constructor(activity: AppCompatActivity) : BasePresenter(activity) {
    /**
     * The cast throws ClassCastException if the activity does not implement Listener.
     */
    private var listener: Listener? = activity as Listener
    /**
     * Stays 0 when there is no intent or no activityId extra, and 0 is then sent as is.
     */
    private var activityId = 0

    override fun init() {
        var intent: Intent?
        if (activity != null) intent = activity!!.intent else intent = null
        if (intent != null) {
            activityId = intent!!.getIntExtra("activityId", 0)
        }
    }

    override fun destroy() {
        listener = null
        finishCalls()
    }

    fun peopleReport(remark: String, reason: String) {
        val params: MutableMap<String, Any?> = HashMap()
        params["activity_id"] = activityId
        params["reason"] = reason
        params["remark"] = remark
        // The cast succeeds because the map is created as a HashMap.
        val call: Call<ResponseBody> = RetrofitHelper.api.activityReport(params as HashMap<String, Any>, SystemUtils.header(activity as Activity))
        addCall(call)
        if (listener != null) {
            listener!!.onProgress(true)
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    if (listener != null) listener!!.onProgress(false)
                    val body = response.body()
                    if (body != null) {
                        try {
                            val body1 = JSONObject(body.string())
                            val code = body1.getInt("code")
                            val message = body1.getString("message")
                            // The server message is toasted for every code. Only code 0 also
                            // finishes the activity.
                            if (listener != null) listener!!.onToast(message)
                            if (code == 0) {
                                if (activity != null) activity!!.finish()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // A transport failure shows a toast and hides progress.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    if (listener != null) listener!!.onToast("网络异常")
                    if (listener != null) listener!!.onProgress(false)
                }
            }
        })
    }

    interface Listener {
        fun onProgress(start_visible: Boolean)
        fun onToast(msg: String)
    }
}
