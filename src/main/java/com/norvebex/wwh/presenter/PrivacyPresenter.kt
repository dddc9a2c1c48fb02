/*
 * Fetches the user's privacy switches from the server when the presenter starts, and saves edited
 * switches back on request. Results go to the hosting activity, which must implement Listener.
 * Each request is passed to addCall before it is enqueued, so the finishCalls call in destroy
 * covers both. Every response or failure first hides the progress indicator that was shown when
 * the request was sent. On a successful save, Listener.upData receives the values that were
 * submitted.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.norvebex.wwh.entity.PrivacyEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 各种隐私设置开关
 **/
class PrivacyPresenter(activity: AppCompatActivity) : BasePresenter(activity) {

    /**
     * The cast runs during construction, so an activity that does not implement Listener fails
     * with ClassCastException right away.
     */
    private var listener: Listener? = activity as Listener

    interface Listener {
        fun onProgress(show: Boolean)
        fun onToast(content: String)
        fun onData(entity: PrivacyEntity.DataBean)
        /**
         * Gets back the same seven values passed to putPrivacy, and only after the server answers
         * with code 0.
         */
        fun upData(myDetail: Int,
                   listHide: Int,
                   distanceHide: Int,
                   onlineTimeHide: Int,
                   accountHide: Int,
                   allowLianmai: Int,
                   open_money: Int)
    }


    override fun init() {
        // The first load starts from init, so onData arrives only after init has been called.
        onPrivacy()
    }

    override fun destroy() {
        finishCalls()
    }

    /*获取配置*/
    private fun onPrivacy() {
        val hashMap = HashMap<String, Any>()

        hashMap["device"] = "android"

        val call = RetrofitHelper.api.getPrivacy(hashMap, SystemUtils.header(getActivity() as Activity))

        addCall(call)
        // Progress is turned on before enqueue and turned off again in both onResponse and
        // onFailure.
        listener?.onProgress(true)
        call.enqueue(object : Callback<PrivacyEntity> {
            override fun onResponse(call: Call<PrivacyEntity>, response: Response<PrivacyEntity>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body()
                    // Retrofit gives a null body for non-2xx responses, so that case only hides
                    // progress and shows no toast.
                    if (body != null) {
                        val code = body.code
                        val message = body.message
                        if (code == 0) {
                            // Code 0 means success; if data is null on success, a
                            // NullPointerException is thrown inside the callback and onData is not
                            // called.
                            listener?.onData(body.data ?: throw NullPointerException())
                        } else {
                            listener?.onToast(message.toString())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<PrivacyEntity>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    /*修改配置*/
    fun putPrivacy(myDetail: Int,
                   listHide: Int,
                   distanceHide: Int,
                   onlineTimeHide: Int,
                   accountHide: Int,
                   allowLianmai: Int,
                   open_money: Int) {
        // The keys are the server's field names, and the Int values are sent unchanged.
        val hashMap = HashMap<String, Any>()

        hashMap["my_detail"] = myDetail
        hashMap["list_hide"] = listHide
        hashMap["distance_hide"] = distanceHide
        hashMap["online_time_hide"] = onlineTimeHide
        hashMap["account_hide"] = accountHide
        hashMap["allow_lianmai"] = allowLianmai
        hashMap["device"] = "android"
        hashMap["open_money"] = open_money

        val call = RetrofitHelper.api.privacy(hashMap, SystemUtils.header(getActivity() as Activity))

        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body()
                    if (body != null) {
                        try {
                            // string() reads the response stream once; a missing "code" or
                            // "message" makes getInt or getString throw, and the catch below means
                            // neither a toast nor upData follows.
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            val msg = jsonObject.getString("message")

                            if (code == 0) {
                                listener?.onToast("保存成功")
                                // The method parameters are echoed here rather than values parsed
                                // from the reply.
                                listener?.upData(myDetail, listHide, distanceHide, onlineTimeHide, accountHide, allowLianmai, open_money)
                            } else {
                                listener?.onToast(msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }

            // Transport failures show a fixed network-error toast.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }
}
