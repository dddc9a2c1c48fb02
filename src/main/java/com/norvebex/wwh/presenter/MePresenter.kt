/*
 * Presenter for a profile screen that loads the user's data, edit info and evaluations, sends
 * invite-code help and album-burn requests, and uploads a new avatar. Each request builds a
 * Retrofit call with headers from SystemUtils.header, passes it to addCall, enqueues it, and
 * reports the outcome to the fragment through Listener. The fragment itself is the listener.
 * destroy sets it to null, and the callbacks check it before use, so responses that arrive after
 * destroy are dropped. An avatar goes through three steps: displayImage compresses it on one
 * background thread, postAvatar uploads it to OSS on another, and then the server is sent the
 * stored path.
 */
package com.norvebex.wwh.presenter

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.entity.LocalMedia
import com.norvebex.base.utils.PictureUtil
import com.norvebex.im.utils.OssUtil
import com.norvebex.wwh.entity.EvaluateEntity
import com.norvebex.wwh.entity.UserEntity
import com.norvebex.wwh.entity.UserInfo
import com.norvebex.wwh.entity.UserInfoEntity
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

/**
 * Takes a Fragment, which must also implement Listener.
 */
class MePresenter(fragment: Fragment) : BasePresenter(fragment) {

    private var listener: Listener? = null

    init {
        // The unchecked cast throws ClassCastException when the fragment does not implement
        // Listener, so the presenter cannot be built for such a fragment.
        this.listener = fragment as Listener
    }

    override fun init() {
        userData()
    }

    override fun destroy() {
        // Pending calls are not touched here. Their callbacks simply find a null listener and
        // return without reaching the fragment.
        listener = null
    }

    private fun userData() {
        // The !! throws NullPointerException if the fragment is null or no longer attached to an
        // activity.
        val call = RetrofitHelper.getApi()
                .userData(SystemUtils.header(fragment?.activity!!))
        addCall(call)
        call.enqueue(object : Callback<UserEntity> {
            override fun onResponse(call: Call<UserEntity>, response: Response<UserEntity>) {
                if (null == listener)
                    return
                // A null body, as for an error HTTP status, ends the callback silently without
                // loadFail or a toast.
                val body = response.body() ?: return

                val code = body.code
                val msg = body.message

                // Code 0 means success. A success with null data also ends silently. Any other
                // code calls loadFail and toasts the message, and a null message is shown as the
                // text "null" through toString.
                if (code == 0) {
                    val data = body.data ?: return
                    if (null != listener)
                        listener!!.onData(data)
                } else {
                    if (null != listener)
                        listener!!.loadFail()
                    if (null != listener)
                        listener!!.onToast(msg.toString())
                }
            }

            // loadFail is called before the early return, and it is guarded by its own null check.
            // The refresh indicator is then stopped and a network-error toast shown.
            override fun onFailure(call: Call<UserEntity>, t: Throwable) {
                if (null != listener) {
                    listener!!.loadFail()
                }
                if (null == listener)
                    return
                if (null != listener)
                    listener!!.onRefreshing(false)
                if (null != listener)
                    listener!!.onToast("网络异常")
            }
        })
    }

    fun helpInviteCode() {
        val call = RetrofitHelper.getApi()
                .helpInviteCode(SystemUtils.header(fragment?.activity!!)
                )
        addCall(call)
        // Reads the raw body as JSON instead of a typed entity. Only code 0 reaches
        // showCodeOkDialog, and other codes produce no feedback.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (null == listener)
                    return
                val body = response.body() ?: return
                try {
                    // The body stream can be read only once, so the parsed string is kept in the
                    // JSONObject.
                    val ob = JSONObject(body.string())
                    val code = ob.getInt("code")
                    if (code == 0) {
                        if (null != listener)
                            listener!!.showCodeOkDialog()
                    }
                } catch (e: Exception) {
                    // Malformed JSON or a missing "code" field ends up here, and the listener is
                    // not notified.
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (null == listener)
                    return
                if (null != listener)
                    listener!!.onToast("网络异常")
            }
        })
    }

    fun albumBurn() {
        val call = RetrofitHelper.getApi()
                .albumBurn(SystemUtils.header(fragment?.activity!!)
                )
        addCall(call)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (null == listener)
                    return
                val body = response.body() ?: return

                try {
                    val ob = JSONObject(body.string())
                    val code = ob.getInt("code")
                    // getString throws if "message" is absent, which skips both the toast and
                    // onAlbumBurn.
                    val msg = ob.getString("message")
                    if (null != listener) {
                        // The server message is toasted for every parsed response, success or not,
                        // before onAlbumBurn runs.
                        listener!!.onToast(msg)
                    }
                    if (code == 0) {
                        if (null != listener)
                            listener!!.onAlbumBurn()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (null == listener)
                    return
                if (null != listener)
                    listener!!.onToast("网络异常")
            }
        })
    }

    fun userEdit() {
        val call = RetrofitHelper.getApi()
                .userEdit(SystemUtils.header(fragment?.activity!!)
                )
        addCall(call)
        if (null != listener)
            // Progress is shown before the response arrives, so each path of the callback below
            // must hide it.
            listener!!.onProgress(true)
        call.enqueue(object : Callback<UserInfoEntity> {
            override fun onResponse(call: Call<UserInfoEntity>, response: Response<UserInfoEntity>) {
                if (null == listener)
                    return
                val body = response.body()
                if (null != listener)
                    // Progress is hidden before the null-body check, so an empty response still
                    // closes the spinner.
                    listener!!.onProgress(false)

                if (null == body)
                    return
                val code = body.code
                val msg = body.message
                // Logs the hideContact field of the returned data for debugging.
                Log.e("111", "获取到的===" + body.data?.hideContact)

                if (code == 0) {
                    if (null != listener)
                        listener!!.onData(body.data)
                } else {
                    if (null != listener)
                        listener!!.onToast(msg)
                }
            }

            override fun onFailure(call: Call<UserInfoEntity>, t: Throwable) {
                if (null == listener)
                    return

                if (null != listener)
                    listener!!.onToast("网络异常")
                if (null != listener)
                    listener!!.onProgress(false)
            }
        })
    }

    fun evaluate() {

        val call = RetrofitHelper.getApi()
                .evaluate(SystemUtils.header(fragment?.activity!!)
                )
        addCall(call)
        if (null != listener)
            // Same progress pattern as userEdit: shown here and hidden in both callbacks.
            listener!!.onProgress(true)
        call.enqueue(object : Callback<EvaluateEntity> {
            override fun onResponse(call: Call<EvaluateEntity>, response: Response<EvaluateEntity>) {
                if (null == listener)
                    return
                val body = response.body()
                if (null != listener)
                    listener!!.onProgress(false)
                if (null == body)
                    return

                val code = body.code
                val msg = body.message

                if (code == 0) {
                    // With code 0 but null data, progress is already hidden and nothing else is
                    // reported.
                    val data = body.data ?: return
                    if (null != listener)
                        listener!!.onEvaluate(data)
                } else {
                    if (null != listener)
                        listener!!.onToast(msg.toString())
                }
            }

            override fun onFailure(call: Call<EvaluateEntity>, t: Throwable) {
                if (null == listener)
                    return
                if (null != listener)
                    listener!!.onToast("网络异常")
                if (null != listener)
                    listener!!.onProgress(false)
            }
        })
    }

    fun displayImage(avatar: String, context: Context) {
        // If getThreadTool returns null, the safe call skips submit and nothing is compressed or
        // uploaded.
        ImMain.getThreadTool()?.submit(Runnable {

            //压缩
            val files = Luban.with(fragment?.activity)
                    .loadMediaData<LocalMedia>(PictureUtil.images(listOf(avatar)))
                    .get()
            for (p in files) {
                // Uses the compressed file when compressPath is set, otherwise the original path.
                // Each resulting file starts its own upload.
                postAvatar(File(p.compressPath ?: p.path), context)
            }
        })
    }

    fun postAvatar(file: File, context: Context) {
                // Runs off the main thread, so the onProgress calls in this Runnable reach the
                // listener from a background thread.
                ThreadHelper.getInstance().get().execute(Runnable {
                    try {
                        if (listener != null)
                            listener?.onProgress(true)

                        //上传
                        val now = Calendar.getInstance()
                        val mouth = now.get(Calendar.MONTH)

                        // The object key is a date folder plus a random UUID, so repeated uploads
                        // of the same file never overwrite each other.
                        val path = "image/avatar/${OssUtil.get()?.dateFormat}/${UUID.randomUUID()}"

                        // syncUpload blocks this worker thread until the upload finishes.
                        val result = OssUtil.get()?.syncUpload(file.toString(), path, "")

                        // A null or empty result counts as a failed upload. The toast goes to the
                        // UI thread, and the progress is then hidden.
                        if (TextUtils.isEmpty(result)) {
                            getActivity()?.runOnUiThread {
                                ToastUtils.showShort("上传失败")
                            }
                            if (listener != null)
                                listener?.onProgress(false)
                            return@Runnable
                        }

                        // The extension is appended only to the value sent to the server. For file
                        // "/x/a.jpg" and path "image/avatar/D/U", p1 is "image/avatar/D/U.jpg".
                        val p1 = "$path.${FileUtils.getFileExtension(file.toString())}"

                        val params = HashMap<String, Any>()
                        params["avatar"] = p1

                        val call = RetrofitHelper.getApi().avatar(
                                params,
                                SystemUtils.header(context)
                        )
                        addCall(call)
                        call.enqueue(object : Callback<ResponseBody> {

                            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                if (listener == null)
                                    return
                                if (listener != null)
                                    listener?.onProgress(false)
                                val body = response.body() ?: return
                                try {
                                    val jo = JSONObject(body.string())
                                    val code = jo.getInt("code")
                                    val msg = jo.getString("message")

                                    if (code == 0) {
                                        if (listener != null)
                                            // Passes the local absolute file path, not the remote
                                            // key, so the UI can show the image without
                                            // downloading it.
                                            listener?.onPath(file.absolutePath)
                                    } else {
                                        if (listener != null)
                                            listener?.onToast(msg)
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }

                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                if (listener == null)
                                    return
                                if (listener != null)
                                    listener?.onToast("网络异常")
                                if (listener != null)
                                    listener?.onProgress(false)
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (listener != null)
                            listener?.onToast("图片上传失败")

                        if (listener != null)
                            listener?.onProgress(false)
                    }
                })

    }

    /**
     * Callbacks the fragment implements to receive results. The presenter calls them from Retrofit
     * callbacks and, during avatar upload, from worker threads.
     */
    interface Listener {

        fun onPath(path: String)

        /**
         * Receives the user data from userData on code 0.
         */
        fun onData(body: UserEntity.DataBean)

        /**
         * Called by userData when the server returns a non-zero code or the request fails.
         */
        fun loadFail()

        fun onRefreshing(isRefreshing: Boolean)

        fun showCodeOkDialog()

        fun onAlbumBurn()

        //更新用户信息
        fun onData(body: UserInfo)

        //弹框提示
        fun onToast(msg: String)

        //打开关闭进度
        fun onProgress(show: Boolean)

        /**
         * Receives the evaluation list from evaluate, only when the code is 0 and the data is not
         * null.
         */
        fun onEvaluate(data: ArrayList<EvaluateEntity.DataBean>)
    }
}
