/*
 * Compresses a picked image, uploads it to object storage on a worker thread, then sends the
 * stored key to one of two server endpoints and reports the result to the hosting activity through
 * Listener. displayImage is the entry point: it raises progress, compresses with Luban on
 * ImMain.threadTool, and passes each compressed file to goddessApprove or recoverGoddess depending
 * on isFirst. Both methods upload synchronously under a generated key, then enqueue a Retrofit
 * call carrying goddess_img. Each call is registered with addCall, and destroy clears the listener
 * before finishCalls, so callbacks arriving later are ignored by the listener null checks.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import android.text.TextUtils
import android.util.Log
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
 * 女神认证
 */
class AuthenticationGoddessPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    /**
     * 监听器
     */
    private var listener: Listener? = null

    /**
     * The activity must implement Listener; otherwise this cast throws ClassCastException when the
     * presenter is constructed.
     */
    init {
        (activity as AuthenticationGoddessPresenter.Listener).also { listener = it }
    }

    override fun init() {

    }

    /**
     * Clearing the listener first means any response that still arrives finds it null, and the
     * callbacks then skip their work.
     */
    override fun destroy() {
        listener = null
        finishCalls()

    }

    /**
     * If ImMain.threadTool is null, the safe call submits nothing, and this method never sends
     * onProgress(false) after the onProgress(true) above.
     */
    fun displayImage(imgPath: String, isFirst: Boolean) {
        listener?.onProgress(true)
        ImMain.threadTool?.submit {
            val list = Luban.with(activity)
                .loadMediaData<LocalMedia>(PictureUtil.images(listOf(imgPath)))
                .get()
            // Uses the compressed file when Luban produced one and the original path otherwise.
            // Each resulting file starts its own upload and request, so one input path gives one
            // submission.
            for (file in list.map { File(it.compressPath ?: it.path) }) {
                if (isFirst) { //来源于第一次的女神认证
                    Log.e("111", "女神认证")
                    goddessApprove(file)
                } else { //来源于女神认证的恢复
                    Log.e("111", "恢复女神认证")
                    recoverGoddess(file)
                }
            }
        }
    }

    fun recoverGoddess(file: File) {
        ThreadHelper.getInstance().get().execute {
            try {
                Calendar.getInstance().get(Calendar.MONTH)
                // The key has no extension, for example image/goddess/<dateFormat>/<uuid>. If
                // OssUtil.get() returns null, the date segment becomes the text null.
                val fileKey = "image/goddess/${OssUtil.get()?.dateFormat}/${UUID.randomUUID()}"
                val imgUrl = OssUtil.get()?.syncUpload(file.toString(), fileKey, "")
                // A null result, including when OssUtil.get() is null, counts as failure just as
                // an empty URL does. The UI work is posted to the main thread because this code
                // runs on an executor thread.
                if (TextUtils.isEmpty(imgUrl)) {
                    activity?.runOnUiThread {
                        listener?.onProgress(false)
                        ToastUtils.showShort("上传失败")
                    }
                    return@execute
                }
                // The server receives the key plus the local file's extension. For example, key
                // image/goddess/d/abc with file x.jpg becomes image/goddess/d/abc.jpg, while the
                // upload itself used the key without .jpg.
                val url = fileKey + "." + FileUtils.getFileExtension(file.toString())
                val map = HashMap<String, Any>()
                map["goddess_img"] = url
                val call = RetrofitHelper.getApi().recoverGoddess(map, SystemUtils.header(activity as Activity))
                // Registered before enqueue so that finishCalls in destroy can reach it while it
                // is in flight.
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
                                    // The body can be read only once. A missing code or message
                                    // key throws JSONException, which is caught below, so no toast
                                    // is shown. Progress was already cleared above.
                                    val jsonObject = JSONObject(body.string())
                                    val erron = jsonObject.getString("code")
                                    val message = jsonObject.getString("message")
                                    listener?.onToast(message)
                                    // Only the string "0" counts as success. The message is
                                    // toasted in every parsed case.
                                    if ("0" == erron) {
                                        listener?.onRecoverGoddess()
                                    } else {
                                        listener?.onToast(message)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                    // Reached on network errors or cancellation. It shows a fixed toast instead of
                    // a server message.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        if (listener != null) {
                            listener?.onToast("图片上传失败")
                            listener?.onProgress(false)
                        }
                    }
                })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                listener?.onToast("图片上传失败")
                listener?.onProgress(false)
            }
        }
    }

    /**
     * Same flow as recoverGoddess, but it posts to the goddessApprove endpoint and reports success
     * through onGoddessApprove.
     */
    fun goddessApprove(file: File) {
        ThreadHelper.getInstance().get().execute {
            try {
                Calendar.getInstance().get(Calendar.MONTH)
                val fileKey = "image/goddess/${OssUtil.get()?.dateFormat}/${UUID.randomUUID()}"
                val imgUrl = OssUtil.get()?.syncUpload(file.toString(), fileKey, "")
                if (TextUtils.isEmpty(imgUrl)) {
                    activity?.runOnUiThread {
                        listener?.onProgress(false)
                        ToastUtils.showShort("上传失败")
                    }
                    return@execute
                }
                val url = fileKey + "." + FileUtils.getFileExtension(file.toString())
                val map = HashMap<String, Any>()
                map["goddess_img"] = url
                val call = RetrofitHelper.getApi().goddessApprove(map, SystemUtils.header(activity as Activity))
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
                                    val jsonObject = JSONObject(body.string())
                                    val erron = jsonObject.getString("code")
                                    val message = jsonObject.getString("message")
                                    listener?.onToast(message)
                                    if ("0" == erron) {
                                        listener?.onGoddessApprove()
                                    } else {
                                        listener?.onToast(message)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        if (listener != null) {
                            listener?.onToast("图片上传失败")
                            listener?.onProgress(false)
                        }
                    }
                })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                listener?.onToast("图片上传失败")
                listener?.onProgress(false)
            }
        }
    }

    /**
     * Implemented by the hosting activity. onProgress(true) is sent once from displayImage, and
     * onProgress(false) is sent on each ending path of an upload.
     */
    interface Listener {
        fun onToast(msg: String)
        fun onProgress(show: Boolean)
        fun onGoddessApprove()
        fun onRecoverGoddess()
    }
}
