/*
 * Loads the current user's profile and replaces the avatar. userEdit fetches a UserInfoEntity and
 * passes its data to the host. displayImage compresses the picked image on a worker thread and
 * sends each result to postAvatar. postAvatar, on another executor, uploads the file to OSS under
 * a random key and then posts that key with the sex value to the server. The host activity must
 * implement Listener and receives progress, toasts, the profile data and, after a successful post,
 * the local file path.
 */
package com.norvebex.wwh.presenter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.entity.LocalMedia
import com.norvebex.base.utils.PictureUtil
import com.norvebex.im.utils.OssUtil
import com.norvebex.wwh.entity.UserInfo
import com.norvebex.wwh.entity.UserInfoEntity
import com.norvebex.wwh.im.ImMain
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.thread.ThreadHelper
import com.norvebex.wwh.utils.SystemUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.Calendar
import java.util.HashMap
import java.util.UUID

class HeadPostPresenter : BasePresenter {
    /**
     * The host activity cast to Listener; the constructor throws if it does not implement the
     * interface.
     */
    private var listener: Listener?

    constructor(activity: AppCompatActivity) : super(activity) {
        listener = activity as Listener
    }

    /**
     * Nothing loads automatically; the host must call userEdit() itself.
     */
    override fun init() {}
    override fun destroy() {
        finishCalls()
    }

    /**
     * 获取用户信息
     */
    fun userEdit() {
        // Requires the presenter to still hold its activity, or `!!` throws.
        val call = RetrofitHelper.api.userEdit(SystemUtils.header((activity)!!))
        addCall(call)
        if (listener != null) listener!!.onProgress(true)
        call.enqueue(object : Callback<UserInfoEntity?> {
            override fun onResponse(call: Call<UserInfoEntity?>, response: Response<UserInfoEntity?>) {
                if (listener == null) return
                if (listener != null) listener!!.onProgress(false)
                val entity = response.body()
                // A null body (for example, a non-2xx response) returns with progress already off.
                if (entity == null) return
                val code = entity.code
                val message = entity.message
                // Code 0 passes the profile data on; any other code is shown as a toast.
                if (code == 0) {
                    if (listener != null) listener!!.onData(entity.data)
                } else {
                    if (listener != null) listener!!.onToast(message)
                }
            }

            override fun onFailure(call: Call<UserInfoEntity?>, t: Throwable) {
                if (listener == null) return
                if (listener != null) listener!!.onToast("网络异常")
                if (listener != null) listener!!.onProgress(false)
            }
        })
    }

    fun displayImage(avatar: String, context: Context, sexType: Int) {
        LogUtils.d("上传头像")
        if (listener != null) listener!!.onProgress(true)
        // If getThreadTool() returns null, the safe call skips the whole block and no later
        // callback turns progress off.
        ImMain.getThreadTool()?.submit {
            // Luban's get() compresses on this worker thread. Each result is uploaded from its
            // compressPath, or from its original path when compressPath is null, so one avatar
            // gives one upload.
            Luban.with(activity).loadMediaData<LocalMedia>(PictureUtil.images(listOf(avatar))).get().forEach { file ->
                postAvatar(File(file.compressPath ?: file.path), context, sexType)
            }
        }
    }

    /**
     * 压缩后网络上传
     */
    fun postAvatar(file: File, context: Context, sexType: Int) {
        // The OSS upload is synchronous, so it runs on a separate executor thread.
        ThreadHelper.getInstance().get().execute {
            try {
                Calendar.getInstance()[Calendar.MONTH]
                // The key is "image/avatar/" plus OssUtil's dateFormat plus a random UUID, so
                // repeated uploads never reuse a key.
                val OSS_Path = "image/avatar/" + OssUtil.get()?.dateFormat + "/" + UUID.randomUUID()
                val pic_path = OssUtil.get()?.syncUpload(file.toString(), OSS_Path, "")
                // A null or empty result from syncUpload counts as failure: it toasts on the UI
                // thread, finishes the activity and skips the server request.
                if (TextUtils.isEmpty(pic_path)) {
                    activity?.runOnUiThread { ToastUtils.showShort("上传失败") }
                    activity?.finish()
                    return@execute
                }
                // The server gets the OSS key with the local extension appended, e.g. a.jpg gives
                // "<key>.jpg".
                val name = OSS_Path + "." + FileUtils.getFileExtension(file.toString())
                val map = HashMap<String, Any>()
                map["avatar"] = name
                map["sex"] = sexType
                val call = RetrofitHelper.api.PostHead(map, SystemUtils.header(context))
                // Tracked so destroy() can pass it to finishCalls().
                addCall(call)
                call.enqueue(object : Callback<ResponseBody?> {
                    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                        if (listener == null) return
                        if (listener != null) listener!!.onProgress(false)
                        val body = response.body()
                        if (body == null) return
                        try {
                            val json = JSONObject(body.string())
                            val code = json.getInt("code")
                            val msg = json.getString("message")
                            if (code == 0) {
                                // Reports the local compressed file path, not the remote key.
                                if (listener != null) listener!!.onPath(file.absolutePath)
                            } else {
                                if (listener != null) listener!!.onToast(msg)
                            }
                        } catch (e: Exception) {
                            // Parse errors are only printed; progress was already turned off
                            // above.
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        if (listener == null) return
                        if (listener != null) listener!!.onToast("网络异常")
                        if (listener != null) listener!!.onProgress(false)
                    }
                })
            } catch (e: Exception) {
                LogUtils.e(e.message)
                for (elem in e.stackTrace) {
                    Log.e("123456", elem.toString())
                }
                e.printStackTrace()
                if (listener != null) listener!!.onToast("图片上传失败")
                if (listener != null) listener!!.onProgress(false)
            }
        }
    }

    /**
     * Callbacks implemented by the host; onPath carries a local file path.
     */
    interface Listener {
        fun onData(entity: UserInfo)
        fun onPath(path: String)
        fun onProgress(b: Boolean)
        fun onToast(content: String)
    }
}
