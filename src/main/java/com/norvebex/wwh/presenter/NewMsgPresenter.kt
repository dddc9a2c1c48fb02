/*
 * Loads and saves the user's notification settings for an activity that must implement Listener.
 * init fetches the current settings and passes the data object to onData. putNotify sends nine
 * integer flags under fixed keys. When the server returns code 0, it passes the same values back
 * through upData, so the screen can update without fetching again. Every request is registered
 * with addCall, so destroy's finishCalls can act on it. Each callback hides the progress indicator
 * before it reports anything.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.norvebex.wwh.entity.NewMsgEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewMsgPresenter(activity: AppCompatActivity): BasePresenter(activity) {

    /**
     * The unchecked cast makes construction throw ClassCastException unless the activity
     * implements Listener; the callbacks below stop early when this is null.
     */
    private var listener: Listener? = activity as Listener

    override fun init() {
        getNotify()
    }

    override fun destroy() {
        finishCalls()
    }

    private fun getNotify() {
        // Registered with addCall before enqueueing so destroy's finishCalls can reach a request
        // still in flight; progress stays shown until one of the two callbacks runs.
        val call = RetrofitHelper.getApi().notify(SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<NewMsgEntity> {
            override fun onResponse(call: Call<NewMsgEntity>, response: Response<NewMsgEntity>) {
                if (listener == null) return
                listener?.onProgress(false)
                val body = response.body()
                // A null body, which Retrofit returns for non-2xx responses, only hides the
                // progress indicator and shows no message.
                if (body != null){
                    val code = body.code
                    val msg = body.message

                    if (code == 0){
                        val userInfoEntity = body.data
                        // Code 0 with null data delivers nothing; any other code shows the
                        // server's message through a string template.
                        userInfoEntity?.let { listener?.onData(it) }
                    }else{
                        listener?.onToast("$msg")
                    }
                }
            }

            override fun onFailure(call: Call<NewMsgEntity>, t: Throwable) {
                if (listener == null) return
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        }
        )
    }


     /**
     * 保存通知配置
     *
     * @param privateChatNotify 私信通知
     * @param radioEnrollNotify 报名通知
     * @param giveLikeNotify    点赞通知
     * @param commentNotify     评论通知
     * @param newRedioNotify    新电台通知
     * @param viewRequestNotify 请求看我通知
     * @param inviteCodeNotify  邀请码通知
     * @param soundNotify       声音提醒
     * @param shockNotify       震动提醒
     */
     fun putNotify(privateChatNotify: Int, radioEnrollNotify: Int, giveLikeNotify: Int, commentNotify: Int, newRedioNotify: Int, viewRequestNotify: Int, inviteCodeNotify: Int, soundNotify: Int, shockNotify: Int) {
        // Each Int goes under a fixed snake_case key, and the same nine values are passed
        // unchanged to upData on success, so the argument order here must match Listener.upData.
        val map = HashMap<String, Any>()
        map["private_chat_notify"] = privateChatNotify
        map["radio_enroll_notify"] = radioEnrollNotify
        map["give_like_notify"] = giveLikeNotify
        map["comment_notify"] = commentNotify
        map["new_redio_notify"] = newRedioNotify
        map["view_request_notify"] = viewRequestNotify
        map["invite_code_notify"] = inviteCodeNotify
        map["sound_notify"] = soundNotify
        map["shock_notify"] = shockNotify
        val call = RetrofitHelper.getApi().notify(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener == null) return
                listener?.onProgress(false)
                val body = response.body()
                if (body != null) {
                    try {
                        // The raw body is parsed by hand: invalid JSON or a missing code or
                        // message key throws, is caught and only printed, so the user gets no
                        // toast while progress is already hidden.
                        val result = JSONObject(body.string())
                        val code = result.getInt("code")
                        val msg = result.getString("message")
                        if (code == 0) {
                            listener?.onToast("保存成功")
                            listener?.upData(privateChatNotify, radioEnrollNotify, giveLikeNotify, commentNotify, newRedioNotify, viewRequestNotify, inviteCodeNotify, soundNotify, shockNotify)
                        } else {
                            listener?.onToast(msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener == null) return
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    /**
     * Implemented by the hosting activity; onProgress(true) is sent when a request starts and
     * onProgress(false) on each response or failure.
     */
    interface Listener {
        fun onData(entity: NewMsgEntity.DataBean)
        fun onProgress(b: Boolean)
        fun onToast(content: String)
        fun upData(privateChatNotify: Int, radioEnrollNotify: Int, giveLikeNotify: Int, commentNotify: Int, newRedioNotify: Int, viewRequestNotify: Int, inviteCodeNotify: Int, soundNotify: Int, shockNotify: Int)
    }

}
