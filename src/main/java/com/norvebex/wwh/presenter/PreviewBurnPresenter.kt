/*
 * Previews newly picked pictures, lets the user choose which ones are burn pictures, then adds
 * them all to the album. init passes the Intent's full list, selected list and starting index to
 * the Activity. displayImage turns the selection into a "1"/"0" flag per picture, then optionally
 * waits two seconds and loads the stored USER_FACE image before calling onLuBan. onLuBan resolves
 * and compresses the files on ImMain.threadTool into imgData. postData then uploads each file
 * synchronously through OssUtil on a ThreadHelper executor and posts the stored names with the
 * flags to postAlbumAdd, finishing the Activity with result 2 on success.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.entity.LocalMedia
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.im.utils.OssUtil
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.base.BaseApplication
import com.norvebex.wwh.im.ImMain
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.thread.ThreadHelper
import com.norvebex.wwh.utils.DrawableToBitmapUtil
import com.norvebex.wwh.utils.SystemUtils
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.UUID

class PreviewBurnPresenter(activity: AppCompatActivity) : BasePresenter(activity) {

    /**
     * Exposed as a plain field so Java code can read and set it directly.
     */
    @JvmField
    var listener: Listener? = activity as Listener?

    var imgData: java.util.ArrayList<String> = java.util.ArrayList()

    private val resultList: java.util.ArrayList<String> = java.util.ArrayList()

    /**
     * Holds "1" for a selected picture and "0" otherwise, one entry per picture in allList order
     * after "Add" is removed; it is sent as the burn[] parts.
     */
    var burn: java.util.ArrayList<String> = java.util.ArrayList()

    /**
     * Holds the server-side names of uploaded files in imgData order; postData clears it before
     * each run.
     */
    var syncUploadList: java.util.ArrayList<String> = java.util.ArrayList()

    override fun init() {
        val intent: Intent? = activity?.intent
        if (intent == null) return
        val currentItem = intent.getIntExtra("currentItem", 0)
        // A missing "allList" or "selectList" extra is null, and the cast to a non-null list then
        // throws.
        val allList: java.util.ArrayList<String> = intent.getSerializableExtra("allList") as java.util.ArrayList<String>
        val selectList: java.util.ArrayList<String> = intent.getSerializableExtra("selectList") as java.util.ArrayList<String>
        listener?.onData(allList, currentItem, selectList)
    }

    /**
     * activity!! throws if the presenter has lost its Activity; Glide requests are paused only
     * while the Activity is not finishing.
     */
    override fun destroy() {
        finishCalls()

        if (!this.activity!!.isFinishing) {
            Glide.with(BaseApplication.context!!).pauseRequests()
        }
    }

    /**
     * Clears the shared lists first so repeated calls do not append to results from an earlier
     * run. It also removes the "Add" placeholder from the caller's own list, and ArrayList.remove
     * drops only the first occurrence. Example: allList [a, b, c] with selectList [b] gives burn
     * ["0", "1", "0"].
     */
    fun displayImage(
        allList: java.util.ArrayList<String>,
        selectList: java.util.ArrayList<String>
    ) {
        imgData.clear()
        resultList.clear()
        burn.clear()

        if (allList.contains("Add")) {
            allList.remove("Add")
        }

        for (i in 0 until allList.size) {
            if (selectList.contains(allList[i])) {
                burn.add(1.toString())
            } else {
                burn.add(0.toString())
            }
        }

        // When a face image is stored, the face UI is shown instead of the progress and the work
        // starts after 2000 ms; a failed load still continues with a null bitmap. Without one, the
        // progress is shown and the work starts at once with an empty path.
        val s = SP.get().getString("USER_FACE", "")
        if (!TextUtils.isEmpty(s)) {
            listener?.onFace(true)
            // Handler() binds to the calling thread's Looper, so displayImage must run on a thread
            // that has one, such as the main thread.
            Handler().postDelayed(({
                Glide.with(BaseApplication.context!!).load(s).into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        val bitmap = DrawableToBitmapUtil.drawableToBitmap(resource)
                        onLuBan(allList, s, bitmap)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        onLuBan(allList, s, null)
                    }
                })
            }), (2 * 1000).toLong())
        } else {
            listener?.onProgress(true)
            onLuBan(allList, "", null)
        }
    }

    /**
     * All work runs on ImMain.threadTool; if that is null nothing is submitted, and the progress
     * or face UI stays visible.
     */
    fun onLuBan(
        allList: java.util.ArrayList<String>,
        authenticationImgPath: String?,
        bitmap: Bitmap?
    ) {
        var thread = ImMain.threadTool
        thread?.submit(Runnable {
            try {
            var realImgList: java.util.ArrayList<String> = java.util.ArrayList<String>()
            for (allListName in allList) {
                // If a path cannot be resolved, this throws on the threadTool thread, and the
                // catch below reports the failure.
                realImgList.add(PathUtil.getRealPathFromUri(allListName)!!)
            }

            // get() compresses synchronously, which is why this runs on a worker thread;
            // compressPath falls back to the original path when a file was not compressed.
            var compressData = Luban.with(activity).loadMediaData<LocalMedia>(PictureUtil.images(realImgList)).get()
            for (compressDatum in compressData) {
                if (!TextUtils.isEmpty(authenticationImgPath)) {
                    imgData.add(PathUtil.getRealPathFromUri(compressDatum.compressPath ?: compressDatum.path)!!)
                } else {
                    imgData.add(PathUtil.getRealPathFromUri(compressDatum.compressPath ?: compressDatum.path)!!)
                }
            }
            // This runs on the threadTool thread; postData moves the upload to another executor.
            postData()
            } catch (e: Exception) {
                e.printStackTrace()
                // Listener callbacks update views, so they are posted to the UI thread.
                activity?.runOnUiThread(Runnable {
                    listener?.onProgress(false)
                    listener?.onFace(false)
                    listener?.onToast("图片上传失败")
                })
            }
        })
    }

    /**
     * Each upload blocks until it finishes. The first failed upload shows a toast, finishes the
     * Activity and returns without posting anything, so a partial set is never sent.
     */
    private fun postData() {
        syncUploadList.clear()

        ThreadHelper.getInstance().get().execute(Runnable {
            try {
                Calendar.getInstance()[Calendar.MONTH]
                val date = OssUtil.get()?.dateFormat

                for (item in imgData) {
                    // 添加文件名以及查看后缀问题(文件名后缀)
                    val child = "image/album/" + date + "/" + UUID.randomUUID()
                    val uploadPath = OssUtil.get()?.syncUpload(item, child, "")
                    if (!uploadPath.isNullOrEmpty()) {
                        // The recorded name adds the local file's extension, so "/sdcard/p.jpg" is
                        // recorded as child + ".jpg".
                        val fileExtension = FileUtils.getFileExtension(item)
                        syncUploadList.add(child + "." + fileExtension)
                    } else {
                        // 上传失败
                        activity?.runOnUiThread(Runnable {
                            ToastUtils.showShort("上传失败")
                        })
                        activity?.finish()
                        return@Runnable
                    }
                }

                // The attachment[] parts come first, then the burn[] parts, both in picture order.
                // The i-th name and the i-th flag refer to the same picture as long as compression
                // returned one result per input.
                val builders = ArrayList<MultipartBody.Part>()
                for (i in syncUploadList.indices) {
                    builders.add(MultipartBody.Part.createFormData("attachment[]", syncUploadList[i]))
                }
                for (i in burn.indices) {
                    builders.add(MultipartBody.Part.createFormData("burn[]", burn[i]))
                }

                val call = RetrofitHelper.api.postAlbumAdd(SystemUtils.header(activity as Activity), builders)
                addCall(call)
                call!!.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                        if (listener == null) {
                            return
                        }
                        listener?.onProgress(false)
                        listener?.onFace(false)

                        val body = response.body()
                        if (body != null) {
                            try {
                                val json = JSONObject(body.string())
                                val code = json.getInt("code")
                                // Code 0 finishes with result 2 for the caller, code 1 shows the
                                // server message and finishes, and any other code shows a failure
                                // toast and keeps the screen open.
                                when (code) {
                                    0 -> {
                                        activity?.setResult(2)
                                        activity?.finish()
                                    }
                                    1 -> {
                                        ToastUtils.showShort(json.getString("message"))
                                        activity?.finish()
                                    }
                                    else -> {
                                        ToastUtils.showShort("图片上传失败")
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ToastUtils.showShort("图片上传失败")
                            }
                        }
                    }

                    // A transport failure resets both the progress and face indicators, and the
                    // user can try again.
                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        if (listener != null) {
                            listener?.onToast("图片上传失败")
                            listener?.onProgress(false)
                            listener?.onFace(false)
                        }
                    }
                })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                listener?.onProgress(false)
                listener?.onFace(false)
                listener?.onToast("图片上传失败")
            }
        })
    }


    interface Listener {
        fun onData(allList: java.util.ArrayList<String>, currentItem: Int, selectList: java.util.ArrayList<String>)

        fun onFace(show: Boolean)

        fun onProgress(show: Boolean)

        fun onToast(content: String)
    }
}
