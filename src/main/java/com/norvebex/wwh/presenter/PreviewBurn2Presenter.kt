/*
 * Backs a screen that previews a user's album pictures and lets the user set a picture's burn flag
 * or delete it. The hosting Activity must implement Listener and receives every result through it.
 * init hands the Intent's picture list and starting index to the view. albumBurn and
 * deleteActivity each build a Retrofit call, register it with addCall so destroy can pass it to
 * finishCalls, show progress and parse the JSON reply, where only a "code" of 0 counts as success.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.norvebex.wwh.entity.UserEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PreviewBurn2Presenter(activity: AppCompatActivity) : BasePresenter(activity) {

    /**
     * The Activity must implement Listener; a non-null activity that does not throws
     * ClassCastException when the presenter is constructed.
     */
    private var listener: Listener? = activity as Listener?

    override fun init() {
        val intent: Intent = activity?.intent ?: return
        // Defaults to the first picture when the extra is absent.
        val currentItem = intent.getIntExtra("currentItem", 0)
        // getSerializableExtra returns null when "data" is missing, and the cast to a non-null
        // list then throws.
        val data: java.util.ArrayList<UserEntity.DataBean.AlbumsBean> =
            intent.getSerializableExtra("data") as java.util.ArrayList<UserEntity.DataBean.AlbumsBean>
        listener?.onData(data, currentItem)
    }

    override fun destroy() {
        finishCalls()
    }

    /**
     * On success the same burn value is passed back through setAlbumBurn, so the view only changes
     * after the server accepts it.
     */
    fun albumBurn(pictureId: Int, burn: Int) {
        val params = HashMap<String, Any>()
        params["picture_id"] = pictureId
        params["burn"] = burn

        val call = RetrofitHelper.api.albumBurn(params, SystemUtils.header(activity as Activity))
        addCall(call)

        listener?.onProgress(true)
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (listener == null) return
                listener?.onProgress(false)

                // Retrofit gives a null body for non-2xx replies, so those only hide the progress.
                val body: ResponseBody? = response.body()
                if (body != null) {
                    try {
                        // A body that is not JSON or lacks "code" ends in the catch, which only
                        // logs it.
                        val json = JSONObject(body.string())
                        val code = json.getInt("code")
                        if (code == 0) {
                            listener?.setAlbumBurn(burn)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    /**
     * albumId is sent as it is; success shows a toast and calls onDelete, any other code toasts
     * the server's message.
     */
    fun deleteActivity(albumId: Int) {
        val call = RetrofitHelper.api.deleteAlbum(albumId, SystemUtils.header(activity as Activity))
        addCall(call)

        listener?.onProgress(true)
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (listener == null) return
                listener?.onProgress(false)

                val body: ResponseBody? = response.body()
                if (body != null) {
                    try {
                        val json = JSONObject(body.string())
                        val code = json.getInt("code")
                        // "message" is read before "code" is checked, so the reply must carry both
                        // keys; if either is missing the catch runs and no callback fires.
                        val message = json.getString("message")
                        if (code == 0) {
                            listener?.onToast("删除成功")
                            listener?.onDelete()
                        } else {
                            listener?.onToast(message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Transport failures, meaning no HTTP reply at all, show a network error toast and
            // hide the progress.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    /**
     * Callbacks on this interface are invoked from Retrofit's enqueue callbacks, which run on the
     * Android main thread.
     */
    interface Listener {
        fun onData(data: java.util.ArrayList<UserEntity.DataBean.AlbumsBean>, currentItem: Int)
        fun setAlbumBurn(isBurn: Int)
        fun onDelete()
        fun onProgress(show: Boolean)
        fun onToast(content: String)
    }

}
