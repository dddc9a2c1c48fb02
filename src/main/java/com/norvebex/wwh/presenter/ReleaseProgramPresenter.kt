/*
 * Runs the screen for publishing an activity. It loads the list of desired objects the user can
 * choose from. To publish, it compresses the chosen photos, uploads each one through OssUtil, and
 * posts the stored keys with the form fields as one multipart request. The hosting activity must
 * implement Listener, and progress, toasts and data all come back through it. destroy() nulls the
 * listener and calls finishCalls(), after which the null checks make callbacks do nothing.
 * displayImage fills imgData on an ImMain worker and then calls postData, which uploads on a
 * ThreadHelper executor and fills syncUploadList; both lists are cleared at the start of each run.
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
import com.norvebex.base.utils.SP
import com.norvebex.im.utils.OssUtil
import com.norvebex.wwh.entity.DesiredObject
import com.norvebex.wwh.entity.ObjectEntity
import com.norvebex.wwh.im.ImMain
import com.norvebex.wwh.listener.RequireActivity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.thread.ThreadHelper
import com.norvebex.wwh.utils.SystemUtils
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.UUID
import java.io.File

class ReleaseProgramPresenter internal constructor(activity: AppCompatActivity) : BasePresenter(activity) {
    /**
     * The cast throws ClassCastException at construction if the activity does not implement
     * Listener.
     */
    private var listener: Listener? = activity as Listener
    /**
     * Holds local paths of the compressed images. It is written by displayImage's worker and read
     * by postData's executor.
     */
    private var imgData = ArrayList<String>()
    /**
     * Holds one remote key with its file extension for each uploaded image, in imgData order.
     */
    private var syncUploadList = ArrayList<String>()

    override fun init() {}

    override fun destroy() {
        listener = null
        finishCalls()
    }

    fun desiredObject() {
        // The call is registered with addCall so that finishCalls() in destroy() can reach it.
        val call = RetrofitHelper.api.desiredObject(SystemUtils.header(activity as Activity))
        addCall(call)
        if (listener != null) {
            listener!!.onProgress(true)
        }
        // Progress is hidden on any response. Data goes to the listener only when a body exists
        // and its code is 0; otherwise the message is toasted. A null body, as Retrofit gives for
        // non-2xx replies, just hides progress.
        call.enqueue(object : Callback<ObjectEntity> {
            override fun onResponse(call: Call<ObjectEntity>, response: Response<ObjectEntity>) {
                if (listener != null) {
                    if (listener != null) listener!!.onProgress(false)
                    val body = response.body()
                    var code: Int
                    var message: String?
                    if (body != null) {
                        code = body.code
                        message = body.message
                        if (code == 0) {
                            if (listener != null) listener!!.objectData(body.data)
                        } else {
                            if (listener != null) listener!!.onToast(message)
                        }
                    }
                }
            }

            // A transport failure shows a toast and hides progress.
            override fun onFailure(call: Call<ObjectEntity>, t: Throwable) {
                if (listener != null) {
                    if (listener != null) listener!!.onToast("网络异常")
                    if (listener != null) listener!!.onProgress(false)
                }
            }
        })
    }

    fun displayImage(
        allList: ArrayList<String>?,
        activity_classify_id: String,
        location_id: Int,
        desired_object: ArrayList<String>,
        start: String,
        end: String,
        switch1: Int,
        switch2: Int
    ) {
        // imgData is emptied on the caller's thread before the worker refills it.
        imgData.clear()
        if (listener != null) {
            listener!!.onProgress(true)
        }
        // A list of exactly one entry is rejected before any compression; a null list fails on the
        // worker below.
        if (allList != null && allList.size == 1) {
            if (listener != null) {
                listener!!.onProgress(false)
                listener!!.onToast("请上传照片")
            }
            return
        }
        // If threadTool is null, the ?. skips the submission, so no compression or upload runs.
        ImMain.threadTool?.submit(Runnable {
            try {
            // The "Add" entries are filtered out before compression. get() blocks this worker
            // until Luban returns the compressed list.
            val compressList = Luban.with(activity).loadMediaData<LocalMedia>(PictureUtil.images(allList!!.filter { it != "Add" }))
                .get()
            for (localMedia in compressList) {
                // A null compressPath falls back to the original path, and any result whose
                // absolute path is "/Add" is dropped.
                if (File(localMedia.compressPath ?: localMedia.path).absolutePath != "/Add") {
                    imgData.add(File(localMedia.compressPath ?: localMedia.path).absolutePath)
                }
            }
            // postData is called from this worker and hands its own work to a second executor.
            postData(activity_classify_id, location_id, desired_object, start, end, switch1, switch2)
            } catch (e: Exception) {
                // Any exception here, including a null allList, is reported on the UI thread by
                // hiding progress and showing a toast.
                e.printStackTrace()
                activity?.runOnUiThread {
                    listener?.onProgress(false)
                    listener?.onToast("图片上传失败")
                }
            }
        })
    }

    private fun postData(
        activity_classify_id: String,
        location_id: Int,
        desired_object: ArrayList<String>,
        start: String,
        end: String,
        switch1: Int,
        switch2: Int
    ) {
        // The list is cleared before the executor starts, so it only holds keys from this attempt.
        syncUploadList.clear()
        ThreadHelper.getInstance().get().execute {
            try {
                Calendar.getInstance()[Calendar.MONTH]
                // If OssUtil.get() is null, dateFormat becomes the text "null" inside the key.
                val dateFormat = OssUtil.get()?.dateFormat
                var result: String?
                for (img in imgData) {
                    // A fresh UUID names each upload. For example, with dateFormat d and UUID u,
                    // the key is image/activity/d/u.
                    val filePath = "image/activity/$dateFormat/" + UUID.randomUUID()
                    result = OssUtil.get()?.syncUpload(img, filePath, "")
                    // A null or empty upload result counts as a failure. For a successful
                    // "/x/a.jpg", the stored entry is image/activity/d/u.jpg.
                    if (!TextUtils.isEmpty(result)) {
                        syncUploadList.add(filePath + "." + FileUtils.getFileExtension(img))
                    } else {
                        // One failed image stops the loop. Progress is hidden, a toast is shown,
                        // the activity is finished, and no request is sent.
                        if (activity != null) {
                            activity!!.runOnUiThread {
                                if (listener != null) listener!!.onProgress(false)
                                ToastUtils.showShort("上传失败")
                            }
                        }
                        if (activity != null) activity!!.finish()
                        return@execute
                    }
                }
                val body: MutableList<MultipartBody.Part> = ArrayList()
                var i = 0
                val len = syncUploadList.size
                while (i < len) {
                    val s = syncUploadList[i]
                    // One images[] part is added for each uploaded key, in upload order.
                    body.add(MultipartBody.Part.createFormData("images[]", s))
                    i++
                }
                body.add(MultipartBody.Part.createFormData("disableComment", switch1.toString()))
                body.add(MultipartBody.Part.createFormData("enableHide", switch2.toString()))
                // The city saved in SP is sent; when it is empty, the literal "unknown" is sent
                // instead.
                val city = SP.get().getString("positionCity", "")
                if (TextUtils.isEmpty(city)) {
                    body.add(MultipartBody.Part.createFormData("positionCity", "unknown"))
                } else {
                    body.add(MultipartBody.Part.createFormData("positionCity", "$city"))
                }
                body.add(MultipartBody.Part.createFormData("activityTime", start))
                body.add(MultipartBody.Part.createFormData("activityPeriod", end))
                body.add(MultipartBody.Part.createFormData("cityId", location_id.toString()))
                body.add(MultipartBody.Part.createFormData("labelCode", activity_classify_id))
                var j = 0
                val len1 = desired_object.size
                while (j < len1) {
                    val it = desired_object[j]
                    // One hopeBeaus[] part is added for each selected desired object.
                    body.add(MultipartBody.Part.createFormData("hopeBeaus[]", it))
                    j++
                }
                // The request is built on the executor thread and enqueued like the other tracked
                // calls.
                val call = RetrofitHelper.api.releaseProgram(SystemUtils.header(activity as Activity), body)
                addCall(call)
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (listener != null) {
                            val body = response.body()
                            if (listener != null) listener!!.onProgress(false)
                            if (body != null) {
                                try {
                                    val body1 = JSONObject(body.string())
                                    // On code 0 the presenter toasts success, calls
                                    // RequireActivity.notifyData and finishes the activity. Any
                                    // other code toasts the server message.
                                    if (body1.getInt("code") == 0) {
                                        if (listener != null) listener!!.onToast("发布成功")
                                        RequireActivity.notifyData(0, 0, false, 0, 0, false, 0, 1)
                                        if (activity != null) {
                                            activity!!.finish()
                                        }
                                    } else {
                                        if (listener != null) listener!!.onToast(body1.getString("message").toString())
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        if (listener != null) {
                            if (listener != null) listener!!.onToast("网络异常")
                            if (listener != null) listener!!.onProgress(false)
                        }
                    }
                })
            } catch (e: Exception) {
                // Errors thrown before the request is enqueued land here. This catch calls the
                // listener directly from the executor thread.
                e.printStackTrace()
                if (listener != null) listener!!.onProgress(false)
                if (listener != null) listener!!.onToast("图片上传失败")
            }
        }
    }

    interface Listener {
        fun objectData(data: List<DesiredObject>)
        fun onProgress(start_visible: Boolean)
        fun onToast(content: String?)
    }
}
