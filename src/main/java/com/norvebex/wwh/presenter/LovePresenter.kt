/*
 * Loads a paged list of liked entries and toggles collection for a single user, reporting results
 * to the hosting activity through Listener. pageNum is the shared state: refreshData resets it to
 * 1, loadNextPageData advances it, and like() reads it both for the request and to choose between
 * onData and onLoadData. A page of exactly 10 items triggers onLoadComplete, while any other size
 * triggers onLoadEnd. init starts the first load, and destroy clears the listener before
 * finishCalls, so callbacks that arrive later do nothing.
 */
package com.norvebex.wwh.presenter

import androidx.appcompat.app.AppCompatActivity
import com.norvebex.wwh.entity.LoveEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LovePresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    private var listener: Listener? = null

    /**
     * Sent as the page parameter; it is decremented only after a failed load of a page above 1, so
     * failures never take it below 1.
     */
    var pageNum = 1

    init {
        this.listener = activity as Listener
    }

    override fun init() {
        like()
    }

    override fun destroy() {
        listener = null

        finishCalls()
    }

    fun loadNextPageData() {
        // pageNum is advanced before the request and stepped back if the request fails.
        pageNum++
        like()
    }

    /**
     * Because pageNum is 1 here, a failed refresh has nothing to roll back.
     */
    fun refreshData() {
        pageNum = 1
        like()
    }


    private fun like() {
        val params = HashMap<String, Any>()
        params["page"] = pageNum
        val call = RetrofitHelper.api.like(params, SystemUtils.header(activity!!))
        addCall(call)
        listener?.onRefreshing(true)
        call.enqueue(object : Callback<LoveEntity> {
            override fun onResponse(call: Call<LoveEntity>, response: Response<LoveEntity>) {
                if (listener != null) {
                    listener?.onRefreshing(false)
                    response.body()?.apply {
                        val code = this.code
                        val msg = this.message
                        if (code == 0) {
                            // A null data or list clears the spinner but sends no list or
                            // load-state callback.
                            val list = data?.list
                            list?.apply {

                                if (pageNum > 1) {
                                    listener?.onLoadData(this)
                                } else {
                                    listener?.onData(this)
                                }
                                // For example, 10 items on page 2 call onLoadComplete, while 7
                                // items call onLoadEnd.
                                if (this.size == 10) {
                                    listener?.onLoadComplete()
                                } else {
                                    listener?.onLoadEnd()

                                }
                            }
                        } else {
                            listener?.onToast(msg.toString())

                            // An error code undoes the next-page advance so a retry asks for the
                            // same page: a failing page 3 returns pageNum to 2.
                            if (pageNum > 1) {

                                listener?.onLoadFail()
                                pageNum--
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<LoveEntity>, t: Throwable) {
                if (listener != null) {

                    listener?.onToast("网络异常")

                    listener?.onRefreshing(false)
                    // Same rollback as for a server error code.
                    if (pageNum > 1) {
                        listener?.onLoadFail()
                        pageNum--
                    }
                }
            }
        })
    }

    /**
     * Toggles collection of user_id. position is not sent; it is passed back with the server's
     * action so the listener knows which item the action applies to.
     */
    fun onCollection(position: Int, user_id: Int) {
        val params = HashMap<String, Any>()
        params["user_id"] = user_id
        val call = RetrofitHelper.api.collection(params, SystemUtils.header(activity!!))
        addCall(call)
        listener?.onRefreshing(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onRefreshing(false)
                    response.body()?.apply {
                        // The raw body is parsed by hand, and a missing key or unparsable text is
                        // caught and only printed, so no toast is shown; the spinner is already
                        // cleared by then.
                        try {
                            val jsonObject = JSONObject(string())
                            val code: Int = jsonObject.getInt("code")
                            val msg: String = jsonObject.getString("message")
                            if (code == 0) {
                                val data: JSONObject = jsonObject.getJSONObject("data")
                                val action: Int = data.getInt("action")
                                listener?.onAction(position,action)
                            } else {
                                listener?.onToast(msg)

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")

                    listener?.onRefreshing(false)
                }
            }
        })
    }


    /**
     * Implemented by the hosting activity, which the constructor casts to this type.
     */
    interface Listener {
        fun onData(list: ArrayList<LoveEntity.DataBean.ListBean>)
        fun onLoadData(list: ArrayList<LoveEntity.DataBean.ListBean>)

        fun onRefreshing(show: Boolean)
        fun onToast(msg: String)

        fun onAction(position: Int,mAction: Int)

        fun onLoadFail()
        fun onLoadComplete()
        fun onLoadEnd()
    }

}
