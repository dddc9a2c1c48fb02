/*
 * Loads the user's blacklist one page at a time and removes single users from it, reporting every
 * outcome to the hosting activity through Listener. The constructor casts the activity to
 * Listener, so the activity must implement it or construction throws. pageNum holds the page to
 * request: refreshData resets it to 1 and loadNextPageData advances it, and both then call
 * blackList. Page 1 results go to onData and later pages to onLoadData. Once destroy clears the
 * listener, late callbacks do nothing.
 */
package com.norvebex.wwh.presenter

import androidx.appcompat.app.AppCompatActivity
import com.norvebex.wwh.entity.BlacklistEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BlacklistPresenter(activity: AppCompatActivity) : BasePresenter(activity) {

    /**
     * Set to null in destroy; every callback checks it first so responses arriving after destroy
     * are dropped.
     */
    private var listener: BlacklistPresenter.Listener? = activity as Listener?

    var pageNum = 1

    interface Listener {
        fun onToast(msg: String)
        fun onRefreshing(refreshing: Boolean)
        fun onData(data: ArrayList<BlacklistEntity.DataBean.ListBean>)
        fun onLoadData(data: ArrayList<BlacklistEntity.DataBean.ListBean>)
        fun onLoadComplete()
        fun onLoadEnd()
        fun onLoadFail()
        fun onDeleteBlackUser(position: Int)
    }

    override fun init() {
        blackList()
    }

    override fun destroy() {
        listener = null
        finishCalls()
    }

    fun loadNextPageData() {
        // Incremented before the request; a network failure decrements it again so the next call
        // retries the same page.
        pageNum++
        blackList()
    }

    fun refreshData() {
        pageNum = 1
        blackList()
    }

    /**
     * 黑名单列表
     */
    fun blackList() {
        val map = HashMap<String, Any>()
        map["page"] = pageNum
        // The call is registered with addCall so destroy can pass it to finishCalls.
        val call = RetrofitHelper.api.blackList(map, SystemUtils.header(activity!!))
        addCall(call)
        listener?.onRefreshing(true)
        call.enqueue(object : Callback<BlacklistEntity> {
            override fun onResponse(call: Call<BlacklistEntity>, response: Response<BlacklistEntity>) {
                // A null listener means destroy already ran, so the response is ignored.
                if (listener != null) {
                    listener?.onRefreshing(false)
                    val body = response.body()
                    // A null body produces no toast and no load callback, only the refreshing flag
                    // being cleared.
                    if (body != null) {
                        val code = body.code
                        val msg = body.message
                        if (code == 0) {
                            val data = body.data?.list
                            if (data != null) {
                                // pageNum is read when the response arrives, choosing between
                                // replacing the list (page 1) and appending to it.
                                if (pageNum > 1) {
                                    listener?.onLoadData(data)
                                } else {
                                    listener?.onData(data)
                                }
                                // A page of exactly 10 items means more may follow, so
                                // onLoadComplete is sent; 7 or 0 items means this was the last
                                // page, so onLoadEnd is sent.
                                if (data.size == 10) {
                                    listener?.onLoadComplete()
                                } else {
                                    listener?.onLoadEnd()
                                }
                            }
                        } else {
                            listener?.onToast(msg.toString())
                            // Only later pages report onLoadFail, because page 1 has no load-more
                            // state to reset.
                            if (pageNum > 1) {
                                listener?.onLoadFail()
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<BlacklistEntity>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onRefreshing(false)
                    if (pageNum > 1) {
                        pageNum--
                        listener?.onLoadFail()
                    }
                }
            }
        })
    }

    /**
     * 删除黑名单
     */
    fun deleteBlackUser(user_id: Int, position: Int) {
        // The position is not sent to the server; it is only handed back through onDeleteBlackUser
        // so the activity can remove that row.
        val call = RetrofitHelper.api.deleteBlackUser(user_id, SystemUtils.header(activity!!))
        addCall(call)
        listener?.onRefreshing(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onRefreshing(false)
                    val body = response.body()
                    if (body != null) {
                        try {
                            // The body is read as raw JSON; if it is not JSON or has no integer
                            // code, the exception is only printed and no toast is shown.
                            val json = JSONObject(body.string())
                            val code = json.getInt("code")
                            if (code == 0) {
                                listener?.onDeleteBlackUser(position)
                                listener?.onToast("已移除黑名单")
                            } else {
                                listener?.onToast("操作失败")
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

}
