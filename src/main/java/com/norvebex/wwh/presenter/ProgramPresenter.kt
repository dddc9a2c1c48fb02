/*
 * Pages through the user's "activity"-type blog list ten items at a time, and fetches top activity
 * banners when asked. The page state lives in pageNum. refreshData resets it to 1,
 * loadNextPageData increments it, and a failed later page rolls it back. Page 1 results go to
 * onUserBlog and later pages go to onLoadData. After each page, its size decides between
 * onLoadComplete and onLoadEnd. destroy clears the listener before finishCalls, so callbacks that
 * arrive later do nothing.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.norvebex.base.utils.SP
import com.norvebex.wwh.entity.FmBannerEntity
import com.norvebex.wwh.entity.UserBlogEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProgramPresenter(activity: AppCompatActivity) : BasePresenter(activity) {

    /**
     * The cast fails at construction if the activity does not implement Listener.
     */
    private var listener: Listener? = activity as Listener
    /**
     * pageNum is 1-based and is read again when the response arrives, not captured when the
     * request is sent.
     */
    var pageNum = 1

    interface Listener {
        fun onRefreshing(refreshing: Boolean)
        fun onToast(msg: String)
        fun onLoadEnd()
        fun onLoadFail()
        fun onLoadComplete()
        fun onFmTypeData(list: ArrayList<FmBannerEntity.DataBean>)
        fun onUserBlog(data: ArrayList<UserBlogEntity.DataBean.ListBean>)
        fun onLoadData(data: ArrayList<UserBlogEntity.DataBean.ListBean>)
    }

    override fun init() {
        userBlog()//获取最新的动态
    }

    override fun destroy() {
        // Every callback checks the listener for null, so clearing it here turns late responses
        // into no-ops.
        listener = null
        finishCalls()
    }

    fun loadNextPageData() {
        // The page is advanced before the request; if the request fails, userBlog steps it back.
        // For example, 2 becomes 3 and then returns to 2, so a retry asks for page 3 again.
        pageNum++
        userBlog()
    }

    fun refreshData() {
        pageNum = 1
        userBlog()
    }

    // 主要是活动
    fun activityTop() {
        // init does not call this, so banners load only when a caller invokes it.
        val call = RetrofitHelper.api.activityTop(SystemUtils.header(getActivity() as Activity))

        addCall(call)
        listener?.onRefreshing(true)
        call.enqueue(object : Callback<FmBannerEntity> {
            override fun onResponse(call: Call<FmBannerEntity>, response: Response<FmBannerEntity>) {
                if (listener != null) {
                    listener?.onRefreshing(false)
                    val body = response.body()
                    if (body != null) {
                        val code = body.code
                        val message = body.message
                        if (code == 0) {
                            val data = body.data
                            // A success with null data only hides the refresh indicator.
                            if (data != null) {
                                listener?.onFmTypeData(data)
                            }
                        } else {
                            listener?.onToast(message.toString())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<FmBannerEntity>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onRefreshing(false)
                }
            }
        })
    }


    // 动态列表
    fun userBlog() {
        val map = HashMap<String, Any>()
        map["page"] = pageNum
        // This limit must stay equal to the size check in onResponse.
        map["limit"] = 10
        map["type"] = "activity"

        // The user id is read from SP and defaults to 0 when it was never stored.
        val call = RetrofitHelper.api.userBlog(SP.get().getInt("USER_ID_NORVEBEX", 0).toString(), map, SystemUtils.header(getActivity() as Activity))

        addCall(call)
        listener?.onRefreshing(true)
        call.enqueue(object : Callback<UserBlogEntity> {
            override fun onResponse(call: Call<UserBlogEntity>, response: Response<UserBlogEntity>) {
                if (listener != null) {
                    listener?.onRefreshing(false)

                    val body = response.body()
                    if (body != null) {
                        val code = body.code
                        val message = body.message

                        if (code == 0) {
                            val data = body.data
                            // A null data or list skips both the data callback and the load-state
                            // callback.
                            val list = data?.list
                            list?.let {
                                // With pageNum 1 the list goes to onUserBlog; with 2 or more it
                                // goes to onLoadData.
                                if (pageNum > 1) {
                                    listener?.onLoadData(it)
                                } else {
                                    listener?.onUserBlog(it)
                                }

                                // For example, 10 items give onLoadComplete and 7 items give
                                // onLoadEnd. A last page of exactly 10 items reports complete, and
                                // the next load then returns fewer items and ends.
                                if (it.size == 10) {
                                    listener?.onLoadComplete()
                                } else {
                                    listener?.onLoadEnd()
                                }
                            }
                        } else {
                            listener?.onToast(message.toString())
                            // A failure on page 1 only shows a toast, with no onLoadFail and no
                            // rollback, so pageNum never drops below 1 here.
                            if (pageNum > 1) {
                                listener?.onLoadFail()
                                pageNum--
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<UserBlogEntity>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onRefreshing(false)
                    // Same rollback as a server error, so each failed next page can be retried as
                    // the same page.
                    if (pageNum > 1) {
                        listener?.onLoadFail()
                        pageNum--
                    }
                }
            }
        })
    }
}
