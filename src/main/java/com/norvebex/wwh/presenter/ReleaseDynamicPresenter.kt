/*
 * Publishes a post from text and picked images in two background stages. displayImage validates
 * the input, compresses the images with Luban on the IM thread tool and fills imgData; postData
 * then uploads each path in imgData to OSS one after another, collects the object keys in
 * syncUploadList and sends them with the text, flags and city as one multipart request. Both lists
 * are shared fields that each stage clears before refilling, so postData must run only after
 * compression has finished. Progress and messages go to the hosting activity through Listener, and
 * destroy drops that listener and passes the tracked calls to finishCalls.
 */
package com.norvebex.wwh.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.entity.LocalMedia
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.im.utils.OssUtil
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

class ReleaseDynamicPresenter(activity: AppCompatActivity) : BasePresenter(activity) {

    override fun init() {}

    override fun destroy() {
        listener = null
        finishCalls()
    }

    /**
     * The cast runs at construction, so a host activity that does not implement Listener fails
     * with ClassCastException right away.
     */
    private var listener: Listener? = activity as Listener
    private var imgData = ArrayList<String>()
    private var syncUploadList = ArrayList<String>()

    fun displayImage(allList: ArrayList<String>?, content: String, comment: Int, homosexual: Int) {
        imgData.clear()
        listener?.onProgress(true)
        // Rejected only when there is no photo (the list is null or holds only one entry) and
        // the content is empty.
        if ((allList == null || allList.size == 1) && TextUtils.isEmpty(content)) {
            listener?.onProgress(false)
            listener?.onToast("请填写内容或上传照片")
            return
        }
        ImMain.getThreadTool()?.submit(Runnable {
            try {
                // Entries equal to "Add" are dropped before compression, so a list such as
                // ["a.jpg", "Add"] compresses one image; the compressed path is used when present,
                // otherwise the original path.
                Luban.with(activity).loadMediaData<LocalMedia>(PictureUtil.images(allList.orEmpty().filter { it != "Add" })).get().forEach { file->
                    if (File(file.compressPath ?: file.path).absolutePath!="/Add"){
                        imgData.add(File(file.compressPath ?: file.path).absolutePath)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                activity?.runOnUiThread {
                    listener?.onProgress(false)
                    listener?.onToast("图片上传失败")
                }
                // Returning here skips postData, so nothing is uploaded when compression fails.
                return@Runnable
            }
            postData(content,comment,homosexual)
        })
    }

    /**
     * 开一新线程上传图片到oss
     */
    private fun postData(content: String, comment: Int, homosexual: Int) {
        syncUploadList.clear()
        ThreadHelper.getInstance().get().execute {
            try {
                if (imgData.size>0) {
                    Calendar.getInstance().get(Calendar.MONTH)
                    val dateFormat = OssUtil.get()?.dateFormat
                    for (s in imgData) {
                        // Each image gets a fresh UUID key under the folder from OssUtil's
                        // dateFormat; the file extension is added only to the key recorded for the
                        // request, so x.png is sent as the key plus ".png".
                        val objectKey = "image/activity/$dateFormat/${UUID.randomUUID()}"
                        val result = OssUtil.get()?.syncUpload(s,objectKey, "")
                        // A non-empty result counts as success; the first failure stops the loop
                        // and finishes the activity, so no request is sent for this post.
                        if (!TextUtils.isEmpty(result)) {
                            syncUploadList.add(objectKey + "." + FileUtils.getFileExtension(s))
                        } else {
                            activity?.runOnUiThread {
                                listener?.onProgress(false)
                                ToastUtils.showShort("上传失败")
                            }
                            activity?.finish()
                            return@execute
                        }
                    }
                }
                val builder = ArrayList<MultipartBody.Part>()
                for (obj in syncUploadList) {
                    // Keys are sent as repeated "images[]" parts in the same order as imgData.
                    builder.add(MultipartBody.Part.createFormData("images[]", obj))
                }
                builder.add(MultipartBody.Part.createFormData("content", content))
                // Both flags are sent as decimal strings, for example 1 becomes "1".
                builder.add(MultipartBody.Part.createFormData("disableComment", comment.toString()))
                builder.add(MultipartBody.Part.createFormData("enableHide", homosexual.toString()))
                val cityRequestStr = SP.get().getString("positionCity", "")
                // A missing or empty stored city is sent as "unknown".
                if (TextUtils.isEmpty(cityRequestStr)) {
                    builder.add(MultipartBody.Part.createFormData("positionCity", "unknown"))
                } else {
                    builder.add(MultipartBody.Part.createFormData("positionCity", "$cityRequestStr"))
                }
                val call = RetrofitHelper.getApi().releaseDynamic(
                    SystemUtils.header(activity!!), builder)
                // Registering the call lets destroy pass it to finishCalls.
                addCall(call)
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        // After destroy the listener is null, so late responses change nothing.
                        if (listener!=null) {
                            val body = response.body()
                            listener?.onProgress(false)
                            if (body != null) {
                                try {
                                    val json = JSONObject(body.string())
                                    val code = json.getInt("code")
                                    // Code 0 reports success, triggers the notify call and closes
                                    // the screen; code 1 shows the server's message; any other
                                    // code only hides the progress indicator.
                                    if (code == 0) {
                                        listener?.onToast("发布成功")
                                        RequireActivity.notifyData(0, 0, false, 0, 0, false, 0, 1)
                                        activity?.finish()
                                    } else if (code == 1) {
                                        ToastUtils.showShort(json.getString("message"))
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        if (listener!=null) {
                            listener?.onToast("网络异常")
                            listener?.onProgress(false)
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                // This catch handles errors raised while building or enqueuing the request.
                listener?.onProgress(false)
                listener?.onToast("图片上传失败")
            }
        }
    }

    interface Listener{
        fun onToast(content: String)
        fun onProgress(flag: Boolean)
    }
}
