/*
 * Pages through the current user's "talk" blog entries, ten per page. pageNum is shared state:
 * refreshData resets it to 1, and loadNextPageData increments it before requesting. A failed later
 * page rolls the counter back so that the next attempt asks for the same page. Page 1 results
 * replace the list through onUserBlog, while later pages are appended through onLoadData. A page
 * of exactly ten entries signals that more may follow.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.norvebex.base.utils.SP
import com.norvebex.wwh.entity.UserBlogEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 动态
 */
class DynamicPresenter(activity: AppCompatActivity) : BasePresenter(activity) {

    /**
     * The activity must implement Listener, or this cast throws.
     */
    private var listener: Listener? = activity as Listener

    var userId: Int = 0

    /**
     * The page number is 1-based and is always the page being requested or last loaded.
     */
    var pageNum = 1

    override fun init() {
        userBlog()
    }

    override fun destroy() {
        listener = null
        finishCalls()
    }


    /**
     * 加载下页数据
     */
    fun loadNextPageData() {
        // For example, from page 2 this asks for page 3; if that fails, pageNum returns to 2.
        pageNum++
        userBlog()
    }

    /**
     * 刷新数据
     */
    fun refreshData() {
        pageNum = 1
        userBlog()
    }

    fun userBlog() {
        val map = HashMap<String, Any>()
        map["page"] = pageNum
        // This limit must match the size check on the response below.
        map["limit"] = 10
        val type = "talk"
        map["type"] = type
        // The user id comes from the SP key and becomes "0" if nothing is stored.
        val call = RetrofitHelper.api.userBlog(
            SP.get().getInt("USER_ID_NORVEBEX", 0).toString(),
            map, SystemUtils.header(activity as Activity)
        )
        addCall(call)
        listener?.onRefreshing(true)
        call.enqueue(object : Callback<UserBlogEntity> {
            override fun onResponse(
                call: Call<UserBlogEntity>,
                response: Response<UserBlogEntity>
            ) {
                if (listener != null) {
                    listener?.onRefreshing(false)
                    response.body()?.apply {
                        val code = this.code
                        val msg = this.message
                        if (code == 0) {
                            this.data?.list?.let {
                                // Any page after the first is appended; page 1 replaces the list.
                                if (pageNum > 1) {
                                    listener?.onLoadData(it)
                                } else {
                                    listener?.onUserBlog(it)
                                }
                                // Exactly 10 entries means more may exist; 7 ends paging. If the
                                // last page holds exactly 10, the next load returns fewer and then
                                // ends.
                                if (it.size == 10) {
                                    listener?.onLoadComplete()
                                } else {
                                    listener?.onLoadEnd()
                                }
                            }
                        } else {
                            listener?.onToast(msg.toString())
                            // Page 1 has nothing to roll back, so only later pages undo the
                            // increment.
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
                    // A network failure rolls back the page number the same way as an error code.
                    if (pageNum > 1) {
                        listener?.onLoadFail()
                        pageNum--
                    }
                }
            }
        })

    }

    interface Listener {
        /**
         * 刷新
         */
        fun onRefreshing(refreshing: Boolean)

        /**
         * 提示信息
         */
        fun onToast(msg: String)

        /**
         * 第一页的动态列表
         */
        fun onUserBlog(data: java.util.ArrayList<UserBlogEntity.DataBean.ListBean>)

        /**
         * 完整一页
         */
        fun onLoadComplete()

        /**
         * 到底了
         */
        fun onLoadEnd()

        /**
         * 加载数据
         */
        fun onLoadData(data: java.util.ArrayList<UserBlogEntity.DataBean.ListBean>)

        /**
         * 加载错误
         */
        fun loadFail()

        /**
         * 加载错误
         */
        fun onLoadFail()
    }
}
