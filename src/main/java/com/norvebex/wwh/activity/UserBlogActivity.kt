/*
 * Shows a user's programs and posts as a pull-to-refresh list that loads further pages on scroll.
 * onCreate sets up the adapter and listeners and makes the first request. getData asks the server
 * for page mPage and sends the answer to the first, refresh or load callback, chosen by the
 * NetBack type. conversionData turns each entry into a DAPItem row. onActivityResult passes an
 * image picked in the picture selector to the row the adapter holds as its current item view.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.fastjson.JSON
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lzy.okgo.model.Response
import com.norvebex.base.BaseRA
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.LogHelper
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.FmListEntity
import com.norvebex.wwh.entity.UserBlogEntity
import com.norvebex.wwh.item.DAPItem
import kotlinx.android.synthetic.main.view_refresh_recyclerview.*

class UserBlogActivity : BaseActivity() {
    // Adapter shared by the list setup, the network callbacks and the picture-result handling.
    var mBaseRA: BaseRA? = null
    var mUserId = ""
    // One-based page number sent with each request: raised before a load-more, reset to 1 on
    // refresh, and lowered again when a load-more fails so the next attempt asks for the same
    // page.
    var mPage = 1

    companion object {
        fun open(context: Context, id: String, name: String) {
            context.startActivity(
                Intent(context, UserBlogActivity::class.java)
                    .putExtra("id", id)
                    .putExtra("name", name)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id extra is required; opening this screen without it throws here.
        mUserId = intent.getStringExtra("id")!!
        intent.getStringExtra("name")
        mBaseView?.setActionTitle("TA的节目/动态")
        recycler_view.layoutManager = GridLayoutManager(this, 1)
        mBaseRA = BaseRA()
        recycler_view.adapter = mBaseRA
        mBaseRA?.emptyView = View.inflate(this, R.layout.view_empty, null)

        mBaseRA?.setOnLoadMoreListener({
            mPage++
            getData(NetBack.Type.TYPE_LOAD)
        }, recycler_view)

        swipe_refresh_layout.setOnRefreshListener {
            mPage = 1
            getData(NetBack.Type.TYPE_REFRESH)
        }
        // The loading view stays up until the first request succeeds; on failure onErrorFirst
        // replaces it with a fail view whose retry repeats the first request.
        mBaseView?.apply {
            loading(true)
        }
        getData(NetBack.Type.TYPE_FIRST)
    }

    override fun createView() = R.layout.view_refresh_recyclerview

    // Each entry is written to JSON and parsed back as an FmListEntity.DataBean.ListBean, the type
    // DAPItem takes; the response must carry data.data.list.
    fun conversionData(data: UserBlogEntity): ArrayList<BaseRA.ItemBuilder> {
        val items = BaseRA.createEmptyDataList()
        data.data?.list!!.let {
            it.forEach { item ->
                items.add(
                    BaseRA.ItemBuilder.build(
                        DAPItem(
                            Json.parseObject(
                                JSON.toJSONString(item),
                                FmListEntity.DataBean.ListBean::class.java
                            )
                        )
                    )
                )
            }
        }
        return items
    }

    fun getData(type: NetBack.Type) {
        (ApiRequest.obtain(this).getUserBlog(mUserId, mPage.toString()))?.execute(object :
            NetBack<UserBlogEntity>(type) {
            override fun onSuccessFirst(data: UserBlogEntity, json: String?) {
                mBaseView?.loading(false)
                mBaseRA?.setNewData(conversionData(data))
                // Fewer than 10 entries marks the last page: 7 entries call loadMoreEnd and stop
                // further loading, while 10 call loadMoreComplete and let the next scroll request
                // another page.
                if (data.data?.list?.size!! < 10) {
                    mBaseRA?.loadMoreEnd()
                } else {
                    mBaseRA?.loadMoreComplete()
                }
            }

            override fun onSuccessRefresh(data: UserBlogEntity, json: String?) {
                mBaseRA?.setNewData(conversionData(data))
                swipe_refresh_layout.finishRefresh()
                if (data.data?.list?.size!! < 10) {
                    mBaseRA?.loadMoreEnd()
                } else {
                    mBaseRA?.loadMoreComplete()
                }
            }

            override fun onSuccessLoad(data: UserBlogEntity, json: String?) {
                mBaseRA?.addData(conversionData(data))
                if (data.data?.list?.size!! < 10) {
                    mBaseRA?.loadMoreEnd()
                } else {
                    mBaseRA?.loadMoreComplete()
                }
            }

            override fun onErrorFirst(response: Response<String>, e: Exception) {
                mBaseView?.loadFail { getData(NetBack.Type.TYPE_FIRST) }
            }

            override fun onErrorRefresh(response: Response<String>, e: Exception) {
                // A failed refresh only stops the refresh spinner and keeps the list as it was.
                swipe_refresh_layout.finishRefresh()
            }

            override fun onErrorLoad(response: Response<String>, e: Exception) {
                mPage--
                mBaseRA?.loadMoreFail()
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picture-selector result is handled; other codes are ignored.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    try {
                        val result = PictureSelector.obtainMultipleResult(data)
                        if (result.isEmpty()) return
                        // Only the first selected image is used
                        result.forEach {
                            if (PictureMimeType.isHasImage(it.mimeType)) {
                                // The target row comes from the adapter position of the adapter's
                                // current item view; a missing view or a provider that is not a
                                // DAPItem throws and is caught below.
                                val item =
                                    mBaseRA?.getItem(mBaseRA?.currentItemView?.adapterPosition!!)
                                        ?.itemProvider as DAPItem
                                item.signProgram(it.path)
                                return
                            }
                        }
                    } catch (e: Exception) {
                        // Failures are logged with their stack trace instead of ending the
                        // activity.
                        LogHelper.showStackTrace(e)
                    }
                }
            }
        }
    }
}
