/*
 * Loads a paged list of people and toggles a collection on a user through Retrofit, and reports
 * progress and results to the host fragment through Listener callbacks. The constructor casts the
 * fragment to Listener, so the fragment must implement it. Each call is passed to addCall and then
 * enqueued. Every callback checks listener for null, so after destroy clears it, late responses
 * change nothing. getPeople tells the first page from later pages by pageNum and uses the fixed
 * page size of 20 to signal whether more data may follow.
 */
package com.norvebex.wwh.presenter

import androidx.fragment.app.Fragment

import com.norvebex.wwh.entity.HomeEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.SystemUtils

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserPresenter(fragment: Fragment) : BasePresenter(fragment) {

    private var listener: Listener? = null

    init {
        // An unchecked cast: if the fragment does not implement Listener, construction throws
        // ClassCastException.
        this.listener = fragment as Listener
    }

    override fun destroy() {
        // Once this is null, pending onResponse and onFailure callbacks skip all their work,
        // including turning the refresh indicator off.
        this.listener = null
    }

    override fun init() {

    }

    /**
     * If pageNum is 1 or less, the results replace the list through onData. If it is greater than
     * 1, they are appended through onLoadData. The fixed limit of 20 must match the size check in
     * the response handler.
     */
    fun getPeople(keyword:String,sexType:Int, area:Int, online:Int, option:Int, pageNum:Int) {
        val params = HashMap<String, Any>()
        params["sex"] = sexType
        params["city"] = area
        params["online"] = online
        params["option"] = option
        params["page"] = pageNum
        params["limit"] = 20
        params["keyword"] = keyword

        // The double-bang on activity throws NullPointerException if the fragment is detached when
        // this is called.
        var call = RetrofitHelper.getApi().getPeople(params, SystemUtils.header(this.fragment?.activity!!))
        this.addCall(call)

        if (this.listener != null) {
            this.listener!!.onRefreshing(true)
        }

        call.enqueue(object : Callback<HomeEntity> {
            override fun onResponse(call: Call<HomeEntity>, response: Response<HomeEntity>) {
                if (this@UserPresenter.listener != null) {

                    if (this@UserPresenter.listener != null) {
                        this@UserPresenter.listener?.onRefreshing(false)
                    }

                    // The body is null for unsuccessful HTTP responses. In that case only the
                    // refresh indicator is turned off, and no success or failure callback fires.
                    val entity: HomeEntity? = response.body()

                    if (entity != null) {
                        val code: Int = entity!!.getCode()
                        entity!!.getMessage()

                        if (code == 0) {
                            val dataBean = entity!!.getData()
                            var list = dataBean?.getList();
                            // A null list with code 0 produces no data callback and no load-state
                            // callback.
                            if (list != null) {
                                if (pageNum > 1) {
                                    if (this@UserPresenter.listener != null) {
                                        this@UserPresenter.listener?.onLoadData(list)
                                    }
                                } else {
                                    if (this@UserPresenter.listener != null) {
                                        this@UserPresenter.listener?.onData(list)
                                    }
                                }

                                // a full page means more data may follow
                                if (list.size == 20) {
                                    // With 20 items the listener gets onLoadComplete. With 7
                                    // items, or 0, it gets onLoadEnd.
                                    if (this@UserPresenter.listener != null) {
                                        this@UserPresenter.listener?.onLoadComplete()
                                    }
                                } else {
                                    if (this@UserPresenter.listener != null) {
                                        this@UserPresenter.listener?.onLoadEnd()
                                    }
                                }
                            }
                        } else {
                            // A nonzero code always triggers loadFail. onLoadFail is added only
                            // for later pages, and no message is shown to the user.
                            if (this@UserPresenter.listener != null) {
                                this@UserPresenter.listener?.loadFail()
                            }

                            if (pageNum > 1) {
                                if (this@UserPresenter.listener != null) {
                                    this@UserPresenter.listener?.onLoadFail()
                                }
                            }
                        }
                    }
                }
            }

            // Transport failures report loadFail and a fixed network-error toast, stop the refresh
            // indicator, and also report onLoadFail for pages after the first.
            override fun onFailure(call: Call<HomeEntity>, t: Throwable) {
                if (this@UserPresenter.listener != null) {
                    this@UserPresenter.listener?.loadFail()
                    this@UserPresenter.listener?.onToast( "网络异常")
                    if (this@UserPresenter.listener != null) {
                        this@UserPresenter.listener?.onRefreshing(false)
                    }

                    if (pageNum > 1) {
                        if (this@UserPresenter.listener != null) {
                            this@UserPresenter.listener?.onLoadFail()
                        }
                    }
                }
            }

        })
    }

    /**
     * Sends user_id as the only parameter and reuses the refresh indicator as the busy state while
     * the request runs.
     */
    fun onCollection(serial: Int) {
        val params = HashMap<String, Any>()
        params["user_id"] = serial

        val call = RetrofitHelper.getApi().collection(params, SystemUtils.header(this.fragment?.activity!!))
        this.addCall(call)

        if (this.listener != null) {
            this.listener!!.onRefreshing(true)
        }

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (this@UserPresenter.listener != null) {

                    if (this@UserPresenter.listener != null) {
                        this@UserPresenter.listener?.onRefreshing(false)
                    }

                    val body = response.body()

                    if (body != null) {
                        try {
                            // body.string() reads the whole body. A malformed body, or a missing
                            // code, message, data or action field, throws and is caught below, so
                            // the listener gets no toast or action.
                            val json = JSONObject(body.string())
                            val code: Int = json.getInt("code")
                            val msg: String = json.getString("message")

                            if (code == 0) {
                                val data = json.getJSONObject("data")
                                // Although onAction accepts Int?, getInt never yields null, so the
                                // value passed here is always non-null.
                                val action = data.getInt("action")
                                if (this@UserPresenter.listener != null) {
                                    this@UserPresenter.listener?.onAction(action)
                                }
                            } else {
                                if(this@UserPresenter.listener!=null){
                                    this@UserPresenter.listener?.onToast(msg)
                                }
                            }
                        } catch (e : Exception){
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (this@UserPresenter.listener != null) {
                    // Unlike getPeople, a failure here shows only the toast and never calls
                    // loadFail.
                    this@UserPresenter.listener?.onToast("网络异常")

                    if (this@UserPresenter.listener != null) {
                        this@UserPresenter.listener?.onRefreshing(false)
                    }
                }
            }

        })
    }

    /**
     * Implemented by the host fragment. All methods are called from the Retrofit callbacks above,
     * and none are called after destroy.
     */
    interface Listener {
        fun onData(list: ArrayList<HomeEntity.DataBean.ListBean>)
        fun onLoadData(list: ArrayList<HomeEntity.DataBean.ListBean>)
        fun onLoadComplete()
        fun onLoadFail()
        fun onRefreshing(refreshing: Boolean)
        fun onToast(msg: String)
        fun loadFail()
        fun onLoadEnd()
        fun onAction(action: Int?)
    }
}
