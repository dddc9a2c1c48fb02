/*
 * Drives a program details screen. On init it reads the activity id, user id and open type from
 * the launching intent and loads the details. Its public methods post comments, replies, deletion,
 * comment-switch, like, end and image-based sign-up requests, all for that same activityId. Each
 * request is enqueued through RetrofitHelper with headers from SystemUtils, registered with
 * addCall, and reports back through the Listener that the host activity implements. The listener
 * is both the output channel and a liveness flag: destroy nulls it, so callbacks that arrive
 * afterwards are dropped. Sign-up runs off the main thread: it compresses the image, uploads it to
 * OSS, then registers the uploaded name.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.entity.LocalMedia
import com.norvebex.base.utils.PictureUtil
import com.norvebex.im.utils.OssUtil
import com.norvebex.wwh.entity.ActivityCommentEntity
import com.norvebex.wwh.entity.ActivityDetailsEntity
import com.norvebex.wwh.im.ImMain
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.thread.ThreadHelper
import com.norvebex.wwh.utils.SystemUtils
import java.io.File
import java.util.Calendar
import java.util.HashMap
import java.util.UUID
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProgramDetailsPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    /**
     * The activity passed in must implement Listener, because this cast runs at construction and
     * throws ClassCastException otherwise.
     */
    internal var listener: Listener? = activity as Listener
    /**
     * Id that every request targets. It is 0 until init reads it, and stays 0 if the intent lacks
     * the extra.
     */
    internal var activityId: Int = 0
    /**
     * openType and userId are only forwarded to onData alongside the loaded details, and nothing
     * here branches on them.
     */
    private var openType: Int = 0
    private var userId: Int = 0
    /**
     * Must run before any public request method, since they all send activityId. With no intent,
     * nothing is read and no details load.
     */
    override fun init() {
        val intent = activity?.intent
        if (null != intent) {
            activityId = intent.getIntExtra("activityId", 0)
            userId = intent.getIntExtra("user_id", 0)
            openType = intent.getIntExtra("type", 0)
            activityDetailsList()
        }
    }

    /**
     * Nulling listener first makes every pending callback's null check fail, so none reaches the
     * view after this. finishCalls then handles the calls collected through addCall.
     */
    override fun destroy() {
        listener = null
        finishCalls()
    }

    private fun activityDetailsList() {
        // The details load passes the id as a direct argument, while the other requests put it in
        // a body map.
        val call = RetrofitHelper.getApi().activityDetailsList(activityId, SystemUtils.header(activity as Activity))
        addCall(call)
        // Shown before enqueue so that the matching onProgress(false) in either callback comes
        // after it.
        if (listener != null) {
            listener!!.onProgress(true)
        }
        call.enqueue(object : Callback<ActivityDetailsEntity> {
            override fun onResponse(call: Call<ActivityDetailsEntity>, response: Response<ActivityDetailsEntity>) {
                if (listener != null) {
                    // Progress is cleared before the body is checked. A null body, which Retrofit
                    // returns for non-2xx responses, ends the spinner without any toast.
                    listener!!.onProgress(false)
                    val entity = response.body()
                    if (entity != null) {
                        val code = entity.code
                        val message = entity.message
                        // Code 0 is the success value. Any other code shows the server message
                        // instead of delivering data.
                        if (code == 0) {
                            listener!!.onData(entity.data, openType, userId, activityId)
                        } else {
                            listener!!.onToast(message.toString())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ActivityDetailsEntity>, t: Throwable) {
                // Transport failures and converter errors land here and show a fixed network-error
                // toast.
                if (listener != null) {
                    listener!!.onToast("网络异常")
                    listener!!.onProgress(false)
                }
            }
        })
    }

    /**
     * Posts a reply aimed at comment_user_id on this activity. On success the server returns the
     * created entry as data.document, which goes to onCommentreply.
     */
    fun commentreply(comment: String, comment_user_id: Int) {
        val map = HashMap<String, Any>()
        map["activity_id"] = activityId
        map["comment"] = comment
        map["comment_user_id"] = comment_user_id
        val call = RetrofitHelper.getApi().commentreply(map, SystemUtils.header(activity as Activity))
        addCall(call)
        if (listener != null) {
            listener!!.onProgress(true)
        }
        call.enqueue(object : Callback<ActivityCommentEntity> {
            override fun onResponse(call: Call<ActivityCommentEntity>, response: Response<ActivityCommentEntity>) {
                if (listener != null) {
                    listener!!.onProgress(false)
                    val entity = response.body()
                    if (entity != null) {
                        if (entity.code == 0) {
                            val data = entity.data
                            // A success response without data or document is ignored, apart from
                            // the progress already cleared.
                            val document = data?.document
                            if (document != null) {
                                listener!!.onCommentreply(document)
                            }

                        } else {
                            listener!!.onToast(entity.message.toString())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ActivityCommentEntity>, t: Throwable) {
                if (listener != null) {
                    listener!!.onToast("网络异常")
                    listener!!.onProgress(false)
                }
            }
        })
    }

    /**
     * Same flow and listener callback as commentreply, but with comment_type in place of
     * comment_user_id. The view therefore receives both kinds of new comment through
     * onCommentreply.
     */
    fun activityComment(comment: String, commentType: Int) {
        val map = HashMap<String, Any>()
        map["activity_id"] = activityId
        map["comment"] = comment
        map["comment_type"] = commentType
        val call = RetrofitHelper.getApi().activityComment(map, SystemUtils.header(activity as Activity))
        addCall(call)
        if (listener != null) {
            listener!!.onProgress(true)
        }
        call.enqueue(object : Callback<ActivityCommentEntity> {
            override fun onResponse(call: Call<ActivityCommentEntity>, response: Response<ActivityCommentEntity>) {
                if (listener != null) {
                    listener!!.onProgress(false)
                    val entity = response.body()
                    if (entity != null) {
                        if (entity.code == 0) {
                            val data = entity.data
                            val document = data?.document
                            if (document != null) {
                                listener!!.onCommentreply(document)
                            }

                        } else {
                            listener!!.onToast(entity.message.toString())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ActivityCommentEntity>, t: Throwable) {
                if (listener != null) {
                    listener!!.onToast("网络异常")
                    listener!!.onProgress(false)
                }
            }
        })
    }

    /**
     * Reads the raw body as JSON rather than a typed entity, so only the integer code field is
     * required.
     */
    fun deleteActivity() {
        val call = RetrofitHelper.getApi().deleteActivity(activityId, SystemUtils.header(activity as Activity))
        addCall(call)
        if (listener != null) {
            listener!!.onProgress(true)
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener!!.onProgress(false)
                    val body = response.body()
                    if (null != body) {
                        try {
                            // body.string() consumes the stream, so the body can be read once
                            // only. A missing or non-integer code throws JSONException, which is
                            // only printed, leaving progress cleared and no toast.
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            if (code == 0) {
                                // onDeleteActivity fires before the success toast. Any non-zero
                                // code shows a generic failure toast, not the server message.
                                listener!!.onDeleteActivity()
                                listener!!.onToast("删除成功")
                            } else {
                                listener!!.onToast("操作失败")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener!!.onToast("网络异常")
                    listener!!.onProgress(false)
                }
            }
        })
    }

    /**
     * Sends only activity_id. On code 0 it hands the integer data.act to onAct, after the server
     * message has been toasted.
     */
    fun cmntSwitch() {
        val map = HashMap<String, Any>()
        map["activity_id"] = activityId
        val call = RetrofitHelper.getApi().cmntSwitch(map, SystemUtils.header(activity as Activity))
        addCall(call)
        if (listener != null) {
            listener!!.onProgress(true)
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener!!.onProgress(false)
                    val body = response.body()
                    if (null != body) {
                        try {
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            // getString throws when message is absent, so such a response never
                            // reaches onAct even with code 0.
                            val message = jsonObject.getString("message")
                            listener!!.onToast(message)
                            if (code == 0) {
                                // data must be an object with an integer act. Otherwise the
                                // JSONException is caught and onAct is skipped.
                                val data = jsonObject.getJSONObject("data")
                                val act = data.getInt("act")
                                listener!!.onAct(act)
                            } else {
                                listener!!.onToast(message)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener!!.onToast("网络异常")
                    listener!!.onProgress(false)
                }
            }
        })
    }

    /**
     * Toasts the server message, then reports the bare event through onActivityLike on code 0. No
     * count or state is passed on.
     */
    fun activityLike() {
        val map = HashMap<String, Any>()
        map["activity_id"] = activityId
        val call = RetrofitHelper.getApi().activityLike(map, SystemUtils.header(activity as Activity))
        addCall(call)
        if (listener != null) {
            listener!!.onProgress(true)
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener!!.onProgress(false)
                    val body = response.body()
                    if (null != body) {
                        try {
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            val message = jsonObject.getString("message")
                            listener!!.onToast(message)
                            if (code == 0) {
                                listener!!.onActivityLike()
                            } else {
                                listener!!.onToast(message)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener!!.onToast("网络异常")
                    listener!!.onProgress(false)
                }
            }
        })
    }

    /**
     * Same shape as activityLike, reporting onEndProgram on code 0.
     */
    fun endProgram() {
        val map = HashMap<String, Any>()
        map["activity_id"] = activityId
        val call = RetrofitHelper.getApi().endProgram(map, SystemUtils.header(activity as Activity))
        addCall(call)
        if (listener != null) {
            listener!!.onProgress(true)
        }
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener!!.onProgress(false)
                    val body = response.body()
                    if (null != body) {
                        try {
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            val message = jsonObject.getString("message")
                            listener!!.onToast(message)
                            if (code == 0) {
                                listener!!.onEndProgram()
                            } else {
                                listener!!.onToast(message)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener!!.onToast("网络异常")
                    listener!!.onProgress(false)
                }
            }
        })
    }

    /**
     * Sign-up entry point. Takes a local image path, compresses it with Luban on the ImMain pool
     * and passes each resulting file to activitySign. activitySign's callbacks then clear the
     * progress shown here.
     */
    fun displayImage(avatar: String) {
        listener?.onProgress(true)
        // When threadTool is null, the safe call yields null and the elvis branch clears progress
        // at once, so the spinner is not left showing.
        ImMain.threadTool?.submit(Runnable {
            try {
                // get() compresses synchronously, which is why this runs on a worker thread.
                // compressPath falls back to the original path when it is null.
                for (file in Luban.with(activity).loadMediaData<LocalMedia>(PictureUtil.images(listOf(avatar))).get()) {
                    activitySign(File(file.compressPath ?: file.path))
                }
            } catch (e: Exception) {
                // A compression failure clears progress on the UI thread and shows no toast.
                e.printStackTrace()
                activity?.runOnUiThread { listener?.onProgress(false) }
            }
        }) ?: listener?.onProgress(false)
    }

    // Uploads the compressed image to OSS, then registers for the activity with the uploaded key
    private fun activitySign(file: File) {
        // Runs on ThreadHelper's executor because syncUpload returns its result only after the
        // upload call completes.
        ThreadHelper.getInstance().get().execute {
            try {
                val cal = Calendar.getInstance()
                cal.get(Calendar.MONTH)
                // The object key is a fixed prefix, then OssUtil's dateFormat segment, then a
                // random UUID, so separate sign-ups get distinct keys.
                val key = "image/activity_sign/" + OssUtil.get()?.dateFormat + "/" + UUID.randomUUID()
                var path: String? = null
                if (null != OssUtil.get()) {
                    path = OssUtil.get()!!.syncUpload(file.toString(), key, "")
                }
                // path stays null when OssUtil.get() is null and may come back empty from the
                // upload. Either way failure is reported on the UI thread and the sign-up request
                // is never sent.
                if (TextUtils.isEmpty(path)) {
                    if (null != activity) {
                        activity!!.runOnUiThread {
                            listener?.onProgress(false)
                            ToastUtils.showShort("报名失败")
                        }
                    }
                    return@execute
                }
                // The server gets the key plus the file's extension. For example, key
                // image/activity_sign/D/U and file a.jpg give image/activity_sign/D/U.jpg.
                val name = key + "." + FileUtils.getFileExtension(file.toString())
                val map = HashMap<String, Any>()
                map["image"] = name
                // activity_id is sent as a string here, so 42 becomes "42", whereas the other
                // requests send the Int.
                map["activity_id"] = activityId.toString() + ""
                val call = RetrofitHelper.getApi()
                        .activitySign(map, SystemUtils.header(activity as Activity))
                addCall(call)
                // Progress stays shown from displayImage through compression and upload, and is
                // cleared only in these callbacks or the error paths.
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (listener != null) {
                            listener!!.onProgress(false)
                            val body = response.body()
                            if (null != body) {
                                try {
                                    val jsonObject = JSONObject(body.string())
                                    val code = jsonObject.getInt("code")
                                    val message = jsonObject.getString("message")
                                    // Success shows no toast and is reported only through
                                    // onActivitySign.
                                    if (code == 0) {
                                        listener!!.onActivitySign()
                                    } else {
                                        listener!!.onToast(message)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        if (listener != null) {
                            listener!!.onToast("报名失败")
                            listener!!.onProgress(false)
                        }
                    }
                })
            } catch (e: Exception) {
                // Catches failures while building the key, uploading or creating the call, then
                // clears progress and reports sign-up failure.
                e.printStackTrace()
                listener?.onProgress(false)
                listener?.onToast("报名失败")
            }
        }
    }

    /**
     * Callbacks the host activity implements. Each request method reports only through these.
     */
    interface Listener {
        /**
         * Receives true when a request starts, and false once its response, failure or error has
         * been handled.
         */
        fun onProgress(b: Boolean)
        /**
         * Receives the loaded details together with the three intent values read in init.
         */
        fun onData(data: ActivityDetailsEntity.DataBean?, openType: Int, user_id: Int, activityId: Int)
        fun onCommentreply(data: ActivityCommentEntity.DataBean.DocumentBean)
        fun onToast(msg: String)
        /**
         * Receives data.act from cmntSwitch unchanged.
         */
        fun onAct(isComment: Int)
        fun onDeleteActivity()
        fun onActivitySign()
        fun onActivityLike()
        fun onEndProgram()
    }
}
