/*
 * Loads pages of people from the API for a search screen and sends collection requests, reporting
 * results to the hosting activity through Listener. getPeople builds a request from the stored
 * user sex, pageNum and a keyword, and routes the reply to onData for page 1 or to onLoadData plus
 * an end-of-list signal for later pages. pageNum is the shared state: loadNextPageData and
 * refreshData set it before calling getPeople, and the callbacks roll it back when a later page
 * fails.
 */
package com.norvebex.wwh.presenter

import androidx.appcompat.app.AppCompatActivity

import com.norvebex.base.utils.SP
import com.norvebex.wwh.entity.HomeEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    private var listener: Listener? = null
    /**
     * Page currently requested; it starts at 1 and is sent as the page parameter.
     */
    var pageNum =1
    init {
        // The hosting activity must implement Listener, or this cast throws ClassCastException
        // when the presenter is built.
        listener = activity as Listener
    }

    override fun destroy() {
        finishCalls()
    }

    /**
     * The increment comes before the request, so the reply is handled as a follow-up page; if that
     * request fails, the callbacks decrement it again.
     */
    fun loadNextPageData(keyword: String){
        pageNum++
        getPeople(keyword)
    }

    fun refreshData(){
        pageNum=1
        // Resetting to 1 makes the reply go to onData; the request is sent with an empty keyword.
        getPeople("")
    }

    fun getPeople(keyword: String){
        val param = HashMap<String, Any>()

        val mSex = SP.get().getInt("USER_SEX_NORVEBEX", 0)
        // A stored value of 1 requests sex 2; any other value, including the default 0 when
        // nothing is stored, requests sex 1.
        if (mSex == 1) {
            //是男生 ，查看女孩
            param["sex"] = 2
        } else {
            param["sex"] = 1
        }
        param["page"] = pageNum
        // Page size 20; the same number decides below whether more pages remain.
        param["limit"] = 20
        param["keyword"] =keyword
        val call = RetrofitHelper.getApi().getPeople(param, SystemUtils.header(activity!!))
        addCall(call)

        listener?.onRefreshing(true)
        call.enqueue(object : Callback<HomeEntity> {
            override fun onResponse(call: Call<HomeEntity>, response: Response<HomeEntity>) {
                if (listener != null) {
                    listener?.onRefreshing(false)
                    val body = response.body()
                    if (body != null) {
                        val code = body.code
                        val msg = body.message
                        if (code == 0) {
                            val list = body.data?.list
                            if (list != null) {
                                // Page 1 replaces the list through onData, while later pages
                                // append through onLoadData.
                                if (pageNum > 1) {
                                    //加载更多
                                    listener?.onLoadData(list)
                                    // A full page of 20 may have more after it; a short page, such
                                    // as 13 items, is reported as the end.
                                    if (list.size == 20) {
                                        listener?.onLoadComplete()
                                    } else {
                                        listener?.onLoadEnd()
                                    }
                                } else {
                                    listener?.onData(list)
                                }
                            }
                        } else {
                            // This undoes the increment from loadNextPageData so a retry asks for
                            // the same page, e.g. a failed page 3 leaves pageNum at 2; a non-zero
                            // code on page 1 only clears the refreshing state.
                            if (pageNum > 1) {
                                pageNum--
                                listener?.onLoadFail()
                            }
                        }
                    }
                }
            }



            override fun onFailure(call: Call<HomeEntity>, t: Throwable) {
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
     * Sends user_id to the collection endpoint and passes the returned data.action back with index
     * so the listener can update that row; unparsable JSON is only printed after refreshing is
     * cleared.
     */
    fun onCollection(index: Int, userId: Int) {
        val param = HashMap<String, Any>()
        param["user_id"] = userId
        val call = RetrofitHelper.getApi().collection(param, SystemUtils.header(activity!!))
        addCall(call)
        listener?.onRefreshing(true)
        call.enqueue(object : Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                if (listener != null) {
                    listener?.onRefreshing(false)
                    val body = response.body()
                    if (body != null) {
                        try {
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            val msg = jsonObject.getString("message")
                            if (code == 0) {
                                val action = jsonObject.getJSONObject("data").getInt("action")
                                listener?.onAction(index, action)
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

    override fun init() {

    }

    interface Listener {

        fun onToast(msg: String)
        fun onRefreshing(b: Boolean)
        fun onData(list: ArrayList<HomeEntity.DataBean.ListBean>)
        fun onLoadData(list: ArrayList<HomeEntity.DataBean.ListBean>)
        fun onLoadComplete()
        fun onLoadEnd()
        fun onLoadFail()
        fun onAction(index: Int, action: Int)
    }
}
