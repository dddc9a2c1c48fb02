/*
 * Runs an identity check from two local images: displayImage compresses them on a background tool,
 * then one of two upload paths pushes them to object storage and posts the stored paths to the
 * server. Results reach the host activity through its Listener callbacks. destroy drops that
 * listener and cancels tracked requests, so late responses are ignored. listData is shared state,
 * filled by displayImage and then read on another thread by whichever upload method it starts.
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
import com.norvebex.wwh.im.ImMain
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.thread.ThreadHelper
import com.norvebex.wwh.utils.SystemUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.HashMap
import java.util.UUID

class AuthenticationProgramPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    private var listener: Listener? = null

    init {
        // The host activity must implement Listener, or this cast throws when the presenter is
        // built.
        listener = activity as Listener
    }

    override fun init() {
    }

    override fun destroy() {
        // Once listener is null, the callbacks that check it skip their work and the posted UI
        // callbacks do nothing.
        listener = null
        finishCalls()
    }

    interface Listener {
        fun onProgress(b: Boolean)
        fun onType()
        fun onFail()
        fun onToast(msg: String)
        fun onUploadFail()
    }

    /**
     * Holds the compressed paths in input order, real image first and face image second; it is
     * cleared and refilled on each displayImage call.
     */
    val listData = ArrayList<String>()
    /**
     * Shows progress, compresses both images off the main thread, then hands off: type 1 uploads
     * both images, and any other type uploads only the real image. If the thread tool is null,
     * nothing is submitted and progress stays shown.
     */
    fun displayImage(realImg: String, faceImg: String, type: Int) {
        listener?.onProgress(true)
        listData.clear()
        val imageList = ArrayList<Any>()
        imageList.add(realImg)
        imageList.add(faceImg)
        ImMain.getThreadTool()?.submit(Runnable {
            val listFiles = Luban.with(activity).loadMediaData<LocalMedia>(PictureUtil.images(imageList.map { it.toString() })).get()
            listFiles.forEach {
                // Falls back to the original path when no compressed file was produced, so each
                // input still yields one entry.
                listData.add(it.compressPath ?: it.path)
            }
            if (type == 1) {
                realApprove(type)
            } else {
                realApprove()
            }
        })
    }

    /**
     * Uploads only the first compressed image and sends its stored path as real_img to
     * recoverReal.
     */
    private fun realApprove() {
        syncUploadList1.clear()
        ThreadHelper.getInstance().get().execute {
            try {
                Calendar.getInstance().get(Calendar.MONTH)
                // A date folder plus a random UUID gives each attempt a distinct object name.
                val key = "${OssUtil.get()?.dateFormat}/${(UUID.randomUUID())}"
                val syncUpload = OssUtil.get()?.syncUpload(listData[0], "image/real/$key", "")
                // An empty or null result from syncUpload counts as a failed upload; the failure
                // callbacks are posted to the UI thread and the worker stops here.
                if (TextUtils.isEmpty(syncUpload)) {
                    activity?.runOnUiThread {
                        ToastUtils.showShort("图片上传失败")
                        listener?.onProgress(false)
                        listener?.onFail()
                    }
                    return@execute
                }
                // The path sent to the server is the upload key plus the local file's extension,
                // e.g. a.jpg becomes image/real/<date>/<uuid>.jpg.
                syncUploadList1.add("image/real/$key.${FileUtils.getFileExtension(listData[0])}")

                val map = HashMap<String, Any>()
                map["real_img"] = syncUploadList1[0]
                val call = RetrofitHelper.getApi().recoverReal(map, SystemUtils.header(activity as Activity))
                // Registering the call lets destroy cancel it.
                addCall(call)
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        if (listener != null) {
                            listener?.onProgress(false)
                            val body = response.body()
                            // A null body, as Retrofit gives for a non-2xx reply, hides progress
                            // but fires no result callback.
                            if (body != null) {
                                try {
                                    val json = JSONObject(body.string())
                                    val code = json.getInt("code")
                                    val message = json.getString("message")
                                    // The server message is shown whatever the code; code 0 means
                                    // the check passed.
                                    listener?.onToast(message)
                                    if (code == 0) {
                                        listener?.onType()
                                    } else {
                                        listener?.onFail()
                                    }
                                } catch (e: Exception) {
                                    // Malformed JSON or a missing code or message field lands
                                    // here.
                                    e.printStackTrace()
                                    listener?.onToast("接口失败${e.localizedMessage}")
                                    listener?.onFail()
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        if (listener != null) {
                            listener?.onToast("认证失败")
                            listener?.onProgress(false)
                            listener?.onFail()
                        }
                    }

                })
            } catch (e: Exception) {
                e.printStackTrace()
                if (listener != null) {
                    listener?.onToast("认证失败")
                    listener?.onProgress(false)
                    listener?.onFail()
                }
            }
        }

    }

    private var syncUploadList1 = ArrayList<String>()

    private var syncUploadList = ArrayList<String>()
    /**
     * Uploads every entry of listData in order and sends the first two stored paths as real_img
     * and face_img. It needs at least two entries, which displayImage supplies from its two
     * inputs.
     */
    private fun realApprove(type: Int) {
        syncUploadList.clear()
        // the first image goes under "real", the following ones under "face"
        var num = 1
        ThreadHelper.getInstance().get().execute {
            try {
                Calendar.getInstance().get(Calendar.MONTH)
                val dateFormat = OssUtil.get()?.dateFormat
                // The lambda captures and mutates num, so with two images the keys are
                // image/real/<date>/<uuid1> and then image/face/<date>/<uuid2>.
                listData.forEach {
                    val uuid = UUID.randomUUID()
                    val key =
                        if (num == 1) {
                            num++
                            "image/real/$dateFormat/$uuid"
                        } else "image/face/$dateFormat/$uuid"
                    val syncUpload = OssUtil.get()?.syncUpload(it, key, "")
                    if (!TextUtils.isEmpty(syncUpload)) {
                        syncUploadList.add("$key.${FileUtils.getFileExtension(it)}")
                    } else {
                        activity?.runOnUiThread {
                            ToastUtils.showShort("认证失败")
                            listener?.onProgress(false)
                            listener?.onFail()
                        }
                        // One failed upload abandons the whole attempt: later images are not
                        // uploaded and no request is sent.
                        return@execute
                    }
                }

                val map = HashMap<String, Any>()
                map["real_img"] = syncUploadList[0]
                map["face_img"] = syncUploadList[1]
                val call = RetrofitHelper.getApi().realApprove(map, SystemUtils.header(activity as Activity))
                addCall(call)
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        if (listener != null) {
                            listener?.onProgress(false)
                            val body = response.body()
                            if (body != null) {
                                try {
                                    val json = JSONObject(body.string())
                                    val code = json.getInt("code")
                                    json.getString("message")
                                    if (code == 0) {
                                        // On success with type 1 the activity closes with result
                                        // code 2; other types call onType instead.
                                        if (type == 1) {
                                            activity?.setResult(2)
                                            activity?.finish()
                                        } else {
                                            listener?.onType()
                                        }
                                    } else {
                                        listener?.onFail()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    listener?.onToast("认证失败")
                                    listener?.onFail()
                                }
                            }
                        }
                    }

                    // Both network errors and cancellation by destroy end here, and after destroy
                    // the null listener silences them.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        if (listener != null) {
                            listener?.onToast("认证失败")
                            listener?.onProgress(false)
                            listener?.onFail()
                        }
                    }

                })
            } catch (e: Exception) {
                // Exceptions thrown on the worker before the request is queued end here, such as
                // an index error when fewer than two paths were stored.
                e.printStackTrace()
                if (listener != null) {
                    listener?.onToast("认证失败")
                    listener?.onProgress(false)
                    listener?.onFail()
                }
            }
        }

    }

}
