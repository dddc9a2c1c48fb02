/*
 * Submits a recommendation about another user. displayImage checks the chosen reason, the pictures
 * and the description, then compresses the pictures on a worker thread into imgData. It then calls
 * peopleRecommend on that same worker, which moves to a second executor, uploads each image to
 * object storage and collects the remote keys in syncUploadList. It then enqueues a multipart
 * Retrofit call registered with addCall. Results reach the hosting activity through the Listener
 * it must implement, and a reply with code 0 finishes the activity.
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
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.UUID
import java.io.File

class RecommendUserPresenter(activity: AppCompatActivity) :
    BasePresenter(activity) {

    /**
     * Read from the "user_id" intent extra, defaulting to 0 when absent, and sent as targetUserId.
     */
    private var userId = 0

    private var listener: Listener? = null

    /**
     * Local paths of compressed images, filled on a worker thread by displayImage and read by
     * peopleRecommend.
     */
    private var imgData = ArrayList<String>()
    /**
     * One remote key per successful upload, in the same order as imgData.
     */
    private var syncUploadList = ArrayList<String>()

    override fun destroy() {
        // With listener null, both network callbacks return at their first check, so a late reply
        // does nothing after teardown.
        listener = null
        finishCalls()
    }

    init {
        // Throws ClassCastException if the hosting activity does not implement Listener.
        listener = (activity as Listener)
        imgData = ArrayList()
        syncUploadList = ArrayList()
    }

    override fun init() {
        val intent = activity?.intent
        if (intent != null) {
            userId = intent.getIntExtra("user_id", 0)
        }
    }

    /**
     * 显示图片
     */
    fun displayImage(
        allList: ArrayList<String>?,
        remark: String,
        reason: String
    ) {
        // Cleared before validation, so an early return leaves imgData empty.
        imgData.clear()
        if (TextUtils.isEmpty(reason)) {
            ToastUtils.showShort("请选择推荐原因")
            return
        }
        // The list carries an "Add" placeholder entry, so a size of 1 means no real picture. For
        // example, ["Add"] is rejected and ["a.jpg", "Add"] passes. A null list throws here.
        if (allList!!.size <= 1) {
            ToastUtils.showShort("请选择图片")
            return
        }
        if (TextUtils.isEmpty(remark)) {
            ToastUtils.showShort("请输入补充描述")
            return
        }
        // Shown here and hidden again by each failure path or by the server reply in
        // peopleRecommend.
        listener?.onProgress(true)
        ImMain.threadTool
            ?.submit(Runnable {
                // get() compresses synchronously on this worker thread. compressPath is preferred
                // and the original path is used when it is null.
                for (file in Luban.with(activity).loadMediaData<LocalMedia>(PictureUtil.images(allList!!.filter { it != "Add" })).get()) {
                    // A second guard that skips any entry whose absolute path is "/Add".
                    if (File(file.compressPath ?: file.path).absolutePath == "/Add") {
                        continue
                    }
                    imgData.add(File(file.compressPath ?: file.path).path)
                }
                peopleRecommend(remark, reason)

            })
    }

    /**
     * 推荐
     */
    fun peopleRecommend(remark: String, reason: String) {
        // Cleared so keys from an earlier attempt are not sent again.
        syncUploadList.clear()
        ThreadHelper.getInstance()
            .get()
            .execute {
                try {
                    Calendar.getInstance()
                        .get(Calendar.MONTH)
                    // One date segment is shared by every image in this submission.
                    val date = OssUtil.get()?.dateFormat
                    for (imagePath in imgData) {
                        val newAssetPath =
                            "image/activity/" + date + "/" + UUID.randomUUID()
                        val uploadResult = OssUtil.get()?.syncUpload(
                            imagePath,
                            newAssetPath,
                            ""
                        )
                        //如果失败
                        if (TextUtils.isEmpty(uploadResult)) {
                            activity?.runOnUiThread {
                                listener?.onProgress(false)
                                ToastUtils.showShort("推荐失败")
                            }
                            return@execute
                        }
                        // The key sent is the asset path plus the local file's extension. For
                        // example, photo.jpg becomes image/activity/<date>/<uuid>.jpg.
                        syncUploadList.add(
                            "$newAssetPath." + FileUtils.getFileExtension(
                                imagePath
                            )
                        )
                    }
                    val builder =
                        ArrayList<MultipartBody.Part>()
                    for (i in syncUploadList.indices) {
                        builder.add(
                            MultipartBody.Part.createFormData(
                                "photo[]", syncUploadList.get(i)
                            )
                        )
                    }
                    // If nothing was uploaded, one empty photo[] part is still sent so the field
                    // is present.
                    if (syncUploadList.size == 0) {
                        builder.add(
                            MultipartBody.Part.createFormData(
                                "photo[]", ""
                            )
                        )
                    }

                    // The cause field carries the selected reason, while the reason field below
                    // carries the free-text remark.
                    builder.add(
                        MultipartBody.Part.createFormData(
                            "cause",
                            reason
                        )
                    )
                    builder.add(
                        MultipartBody.Part.createFormData(
                            "reason",
                            remark
                        )
                    )
                    builder.add(
                        MultipartBody.Part.createFormData(
                            "targetUserId",
                            userId.toString()
                        )
                    )

                    val call = RetrofitHelper.getApi()
                        .peopleRecommend(
                            SystemUtils.header(activity!!),
                            builder
                        )
                    // Registered so destroy can finish it through finishCalls.
                    addCall(call)
                    call.enqueue(object :
                        Callback<ResponseBody> {
                        override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                        ) {
                            if (listener == null) {
                                return
                            }
                            listener?.onProgress(false)
                            // The body is null for unsuccessful HTTP responses. In that case the
                            // progress is hidden but no message is shown.
                            val body = response.body()
                            try {
                                if (body != null) {
                                    val jsonObject =
                                        JSONObject(
                                            body.string()
                                        )
                                    val code =
                                        jsonObject.getInt("code")
                                    val text =
                                        jsonObject.getString("message")
                                    listener?.onToast(text)
                                    // The server message is shown for every code, and only code 0
                                    // closes the screen.
                                    if (code == 0) {
                                        activity?.finish()
                                    }
                                }
                            } catch (e: Exception) {
                                // Covers malformed JSON or missing "code" or "message" keys.
                                e.printStackTrace()
                                listener?.onToast("推荐失败")
                                listener?.onProgress(
                                    false
                                )
                            }
                        }

                        override fun onFailure(
                            call: Call<ResponseBody>,
                            t: Throwable
                        ) {
                            if (listener == null) {
                                return
                            }
                            listener?.onToast("推荐失败")
                            listener?.onProgress(
                                false
                            )
                        }
                    })
                } catch (e: Exception) {
                    // Catches failures from uploading, building the parts or creating the call.
                    e.printStackTrace()
                    listener?.onProgress(false)
                    listener?.onToast("推荐失败")
                }
            }
    }

    /**
     * Implemented by the hosting activity. onProgress toggles a loading state and onToast shows a
     * message.
     */
    interface Listener {
        fun onProgress(show: Boolean)
        fun onToast(msg: String)
    }
}
