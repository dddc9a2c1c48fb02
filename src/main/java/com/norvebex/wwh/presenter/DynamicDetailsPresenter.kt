/*
 * Loads the details of one post, whose id comes from the launching Intent, and sends comments,
 * replies, deletion, a comment toggle and a like for that same id. init must run first: it reads
 * the extras and then requests the details, and every later request reuses activityId. Each
 * request is registered with addCall and raises the listener's progress indicator. When the
 * response arrives, the request hides the indicator and passes either data or a message back to
 * the listener. destroy nulls the listener, and every callback checks it first, so responses that
 * arrive after destroy are dropped. Typed entities carry code and message, while raw ResponseBody
 * replies are parsed by hand with JSONObject.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.norvebex.wwh.entity.ActivityCommentEntity
import com.norvebex.wwh.entity.ActivityDetailsEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 动态详情
 */
class DynamicDetailsPresenter(activity: AppCompatActivity) : BasePresenter(activity) {

    /**
     * The hosting activity must implement Listener, or this cast throws ClassCastException when
     * the presenter is built.
     */
    private var listener: Listener? = activity as Listener
    /**
     * Each id defaults to 0 when its extra is absent; activityId is sent with every request.
     */
    private var activityId: Int = 0
    /**
     * userId and openType are never sent to the server; they are only handed back through onData.
     */
    private var userId: Int = 0
    private var openType: Int = 0

    override fun init() {
        // If there is no activity or intent, nothing is read and no details request is made.
        this.activity?.intent?.run {
            activityId = getIntExtra("activityId", 0)
            userId = getIntExtra("user_id", 0)
            openType = getIntExtra("type",0)
            // This is called after the extras are read so that the request carries the real
            // activityId.
            activityDetailsList()
        }
    }

    override fun destroy() {
        // The listener is cleared before the calls are finished so that any callback still running
        // sees null and does nothing.
        listener = null
        finishCalls()
    }

    /**
     * 获取指定的动态的详细信息
     */
    private fun activityDetailsList() {
        val call =
            RetrofitHelper.api.activityDetailsList(activityId, SystemUtils.header(activity as Activity))
        // Registering the call lets finishCalls in destroy end it.
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ActivityDetailsEntity> {
            override fun onResponse(
                call: Call<ActivityDetailsEntity>,
                response: Response<ActivityDetailsEntity>
            ) {
                if (listener != null) {
                    listener?.onProgress(false)
                    // Retrofit gives a null body for unsuccessful HTTP statuses; in that case only
                    // the progress indicator is hidden.
                    response.body()?.run {
                        val code = this.code
                        val msg = this.message
                        // A code of 0 is treated as success; any other code shows the server's
                        // message instead.
                        if (code == 0) {
                            listener?.onData(this.data, openType,userId, activityId)
                        } else {
                            listener?.onToast(msg.toString())
                        }
                    }
                }
            }

            // A transport failure always gives the same toast ("网络异常", network error) and hides
            // progress.
            override fun onFailure(call: Call<ActivityDetailsEntity>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    /**
     * 回复某条评论
     * @param comment 评论的内容
     * @param comment_user_id 被评论用户的id
     */
    fun commentreply(comment: String, comment_user_id: Int) {
        // The reply is keyed to the current post; comment_user_id names the user being replied to.
        val map = HashMap<String, Any>()
        map["activity_id"] = activityId
        map["comment"] = comment
        map["comment_user_id"] = comment_user_id
        val call = RetrofitHelper.api.commentreply(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ActivityCommentEntity> {
            override fun onResponse(
                call: Call<ActivityCommentEntity>,
                response: Response<ActivityCommentEntity>
            ) {
                if (listener != null) {
                    listener?.onProgress(false)
                    response.body()?.run {
                        if (this.code == 0) {
                            // Success without data or a document hides progress and shows nothing
                            // else.
                            this.data?.document?.let {
                                // Replies and top-level comments both report through
                                // onCommentreply.
                                listener?.onCommentreply(it)
                            }
                        } else {
                            listener?.onToast(this.message.toString())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ActivityCommentEntity>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })

    }

    /**
     * 评论动态内容
     * @param comment 评论的内容
     * @param commentType 评论类型
     */
    fun activityComment(comment: String, commentType: Int) {
        val map = HashMap<String, Any>()
        map["activity_id"] = activityId
        map["comment"] = comment
        // commentType is forwarded unchanged as comment_type.
        map["comment_type"] = commentType
        val call = RetrofitHelper.api.activityComment(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ActivityCommentEntity> {
            override fun onResponse(
                call: Call<ActivityCommentEntity>,
                response: Response<ActivityCommentEntity>
            ) {
                if (listener != null) {
                    listener?.onProgress(false)
                    response.body()?.run {
                        if (this.code == 0) {
                            this.data?.document?.let {
                                // This reuses the reply callback, so the view handles a new
                                // comment and a new reply the same way.
                                listener?.onCommentreply(it)
                            }
                        } else {
                            listener?.onToast(this.message.toString())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ActivityCommentEntity>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })

    }

    /**
     * 删除指定的动态
     */
    fun deleteActivity() {
        // Deletion is addressed only by the current activityId.
        val call = RetrofitHelper.api.deleteActivity(activityId, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    response.body()?.run {
                        try {
                            // The body is read once with string(); non-JSON text or a missing code
                            // throws and is only logged, with progress already hidden and no
                            // toast.
                            val jo = JSONObject(string())
                            val code = jo.getInt("code")
                            if (code == 0) {
                                // The view is told about the deletion before the success toast is
                                // shown.
                                listener?.onDeleteActivity()
                                listener?.onToast("删除成功")
                            } else {
                                // Any nonzero code shows a fixed failure message, and the server's
                                // message is ignored.
                                listener?.onToast("操作失败")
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
     * 评论开关
     */
    fun cmntSwitch() {
        val map = HashMap<String, Any>()
        map["activity_id"] = activityId
        // Only the post id is sent; the server decides the new comment state and returns it as
        // data.act.
        val call = RetrofitHelper.api.cmntSwitch(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    response.body()?.run {
                        try {
                            val jo = JSONObject(string())
                            val code = jo.getInt("code")
                            val msg = jo.getString("message")
                            // The server message is shown whatever the code is.
                            listener?.onToast(msg)
                            if (code == 0) {
                                val data = jo.getJSONObject("data")
                                // A missing data or act throws and is caught, so onAct is not
                                // called.
                                val act = data.getInt("act")
                                listener?.onAct(act)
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
     * 点赞
     */
    fun activityLike() {
        val map = HashMap<String, Any>()
        map["activity_id"] = activityId
        // Only the post id is sent; the like result has no payload beyond code and message.
        val call = RetrofitHelper.api.activityLike(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    response.body()?.run {
                        try {
                            val jo = JSONObject(string())
                            val code = jo.getInt("code")
                            val msg = jo.getString("message")
                            listener?.onToast(msg)
                            if (code == 0) {
                                // onActivityLike carries no state, so the view must track the like
                                // itself.
                                listener?.onActivityLike()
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
     * Implemented by the hosting activity; each method is called from the request callbacks above.
     */
    interface Listener {
        /**
         * 进度条
         */
        fun onProgress(show: Boolean)

        /**
         * 提示信息
         */
        fun onToast(msg: String)

        /**
         * 获取指定的动态的详细信息
         */
        fun onData(data: ActivityDetailsEntity.DataBean, openType: Int, user_id: Int, activityId: Int)

        /**
         * 发表动态回复请求
         */
        fun onCommentreply(data: ActivityCommentEntity.DataBean.DocumentBean)

        /**
         * 删除指定的动态
         */
        fun onDeleteActivity()

        /**
         * 评论开关
         */
        fun onAct(isComment: Int)

        /**
         * 点赞
         */
        fun onActivityLike()

    }
}
