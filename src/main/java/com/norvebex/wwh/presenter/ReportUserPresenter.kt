/*
 * Files a report against another user. displayImage checks the reason, the images and the remark,
 * then compresses the chosen images on a worker thread into imgData. It then hands off to
 * peopleReport, which uploads each image to OSS one at a time on a second executor and collects
 * the object keys in syncUploadList. Those keys, the form fields and userId go out as one
 * multipart Retrofit call. Progress and results reach the hosting activity through Listener, and
 * destroy clears that reference so late callbacks skip the UI.
 */
package com.norvebex.wwh.presenter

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
import java.util.Calendar
import java.util.UUID
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class ReportUserPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    /**
     * Read from the "user_id" intent extra in init and sent as the user_id form field; it stays 0
     * if the extra is absent.
     */
    private var userId = 0
    /**
     * The hosting activity, cast in the init block, so an activity that does not implement
     * Listener throws ClassCastException at construction.
     */
    private var listener: Listener? = null
    /**
     * Local paths of the compressed images, written by displayImage's worker and read by
     * peopleReport.
     */
    private var imgData = ArrayList<String>()
    /**
     * OSS keys with file extensions for each successful upload, kept in upload order.
     */
    private var syncUploadList = ArrayList<String>()

    init {
        listener = activity as Listener
    }

    override fun init() {
        activity?.intent?.let { userId = it.getIntExtra("user_id", 0) }
    }

    override fun destroy() {
        listener = null
        finishCalls()
    }

    /**
     * Checks run reason, then images, then remark, and the first empty one toasts and returns
     * before progress is shown; imgData is cleared first so paths from an earlier attempt are not
     * re-uploaded.
     */
    fun displayImage(allList: ArrayList<String>?, remark:String, reason:String) {
        imgData.clear()
        if (TextUtils.isEmpty(reason)) {
            ToastUtils.showShort("请选择举报原因")
            return
        }
        // the list always contains the "/Add" placeholder entry
        if (allList!!.size <= 1) {
            ToastUtils.showShort("请选择图片")
            return
        }
        if (TextUtils.isEmpty(remark)) {
            ToastUtils.showShort("请输入补充描述")
            return
        }
        listener?.onProgress(true)
        ImMain.getThreadTool()?.submit(Runnable {
            // get() compresses synchronously, which is why this runs on the submitted worker
            // rather than the UI thread.
            val list = Luban.with(activity).loadMediaData<LocalMedia>(PictureUtil.images(allList!!.filter { it != "Add" })).get()
            for (file in list) {
                // Falls back to the original path when compressPath is null.
                if (File(file.compressPath ?: file.path).absolutePath != "/Add") {
                    imgData.add(File(file.compressPath ?: file.path).path)
                }
            }
            // Runs on the same worker after the loop, so peopleReport sees the full imgData list.
            peopleReport(remark, reason)
        })
    }

    /**
     * Each syncUpload blocks until it finishes; the first empty url hides progress on the UI
     * thread and ends the task, so no report request is sent.
     */
    fun peopleReport(remark: String, reason: String) {
        syncUploadList.clear()
        ThreadHelper.getInstance().get().execute{
            try {
                val mouth = Calendar.getInstance().get(Calendar.MONTH)
                val ossUtil = OssUtil.get()
                val dateFormat = ossUtil?.dateFormat
                for (imgUrl in imgData) {
                    val ossPath = "image/activity/$dateFormat/${UUID.randomUUID()}"
                    val url = OssUtil.get()?.syncUpload(imgUrl, ossPath, "")
                    if (!TextUtils.isEmpty(url)) {
                        // The recorded key appends the local file's extension, e.g. a path ending
                        // photo.jpg gives image/activity/<dateFormat>/<uuid>.jpg.
                        syncUploadList.add(ossPath + "." + FileUtils.getFileExtension(imgUrl))
                    } else {
                        activity?.runOnUiThread {
                            listener?.onProgress(false)
                            ToastUtils.showShort("举报失败")
                        }
                        return@execute
                    }
                }
                val builder = ArrayList<MultipartBody.Part>()
                for (imgPath in syncUploadList) {
                    builder.add(MultipartBody.Part.createFormData("images[]", imgPath))
                }
                // With no recorded uploads, a single empty images[] part is still sent so the
                // field is present.
                if (syncUploadList.size == 0) {
                    builder.add(MultipartBody.Part.createFormData("images[]", ""))
                }
                builder.add(MultipartBody.Part.createFormData("remark", remark))
                builder.add(MultipartBody.Part.createFormData("reason", reason))
                builder.add(MultipartBody.Part.createFormData("user_id", userId.toString()))
                val call = RetrofitHelper.getApi().peopleReport(SystemUtils.header(activity!!), builder)
                // Registers the call with the base presenter so finishCalls in destroy covers it.
                addCall(call)
                call.enqueue(object : Callback<ResponseBody> {
                    // Retrofit gives a null body for unsuccessful HTTP codes, which hides progress
                    // without a toast; otherwise the server message is always toasted and only
                    // code 0 closes the screen.
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (listener != null) {
                            listener?.onProgress(false)
                            val bodyCopy = response.body()
                            if (bodyCopy != null) {
                                try {
                                    val obj = JSONObject(bodyCopy.string())
                                    val code = obj.getInt("code")
                                    val msg = obj.getString("message")
                                    listener?.onToast(msg)
                                    if (code == 0) {
                                        activity?.finish()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    listener?.onToast("举报失败")
                                    listener?.onProgress(false)
                                }
                            }
                        }
                    }
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        if (listener != null) {
                            listener?.onToast("举报失败")
                            listener?.onProgress(false)
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onProgress(false)
                listener?.onToast("举报失败")
            }
        }
    }

    interface Listener {
        fun onProgress(show: Boolean)
        fun onToast(msg: String)
    }

}
