/*
 * Shows the liked-users list backed by LovePresenter, turning its Listener callbacks into adapter
 * updates, refresh-spinner state and an empty view. The first onData builds the adapter and
 * RecyclerView, and later calls replace its data. onLoadData appends pages requested through the
 * load-more listener. Rows are removed on two paths, an action reported by the presenter and like
 * changes broadcast through RequireLikeAndBlackList, and both end in isLike, which also switches
 * between the list and the empty view. The presenter and the registry listener are both released
 * in onDestroy.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.LoveAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.LoveEntity
import com.norvebex.wwh.listener.RequireLikeAndBlackList
import com.norvebex.wwh.listener.UserLikeAndBlackListener
import com.norvebex.wwh.presenter.LovePresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.widget.LinearLayoutItemDecoration

import kotlinx.android.synthetic.main.activity_love.*

class LoveActivity : BaseActivity(), LovePresenter.Listener {
    var presenter: LovePresenter? = null
    // Stays null until the first onData, so load-more callbacks that arrive earlier are dropped by
    // the safe calls.
    var adapter: LoveAdapter? = null
    override fun onLoadComplete() {
        adapter?.loadMoreComplete()
    }

    override fun onLoadEnd() {
        adapter?.loadMoreEnd()
    }

    // Appends a page fetched by load-more; onData is the call that replaces the whole list.
    override fun onLoadData(lodeData: ArrayList<LoveEntity.DataBean.ListBean>) {
        adapter?.addData(lodeData)
    }

    override fun onLoadFail() {
        adapter?.loadMoreFail()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_love)
        super.onCreate(savedInstanceState)
        presenter = LovePresenter(this)
        presenter?.init()
        // 设置状态栏颜色
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(
            this,
            true,
            Color.BLACK
        )
        // Pull-to-refresh only asks the presenter to reload; the list changes when the presenter
        // calls back.
        srl_layout.setOnRefreshListener {
            presenter?.refreshData()
        }

        // This is a property set at construction, so it already exists here, and the same instance
        // is removed in onDestroy.
        RequireLikeAndBlackList.add(mUserLikeAndBlackListener)
    }

    // Reacts only when isLike is 0, removing the first item whose userId matches. For example,
    // with userIds [5, 8, 9] and userId 8 it removes index 1. Any other value, or no match, leaves
    // the list unchanged.
    private val mUserLikeAndBlackListener: UserLikeAndBlackListener =
        object : UserLikeAndBlackListener {
            override fun isLike(isLike: Int, userId: Int) {
                if (adapter != null && isLike == 0) {
                    for (i in 0 until adapter!!.data.size) {
                        val listBean: LoveEntity.DataBean.ListBean =
                            adapter!!.data[i]
                        if (listBean.userId == userId) {
                            this@LoveActivity.isLike(i)
                            break
                        }
                    }
                }
            }
        }

    // The close icon is the only view registered in setListener, so any widget click finishes the
    // activity.
    override fun widgetClick(v: View) {
        finish()
    }



    override fun setListener() {
        iv_love_finish.setOnClickListener(this)
    }

    override fun onToast(msg: String) {
        showToast(msg)
    }

    override fun onRefreshing(b: Boolean) {
        // Posted to the UI thread so refresh state can be reported from any thread; true starts
        // the refresh animation and false ends it.
        runOnUiThread {
            if (srl_layout == null) return@runOnUiThread
            if (b) {
                srl_layout.autoRefresh()
            } else {
                srl_layout.finishRefresh()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tearing down the presenter and leaving the registry stops both from calling into this
        // destroyed activity.
        presenter?.destroy()
        RequireLikeAndBlackList.remove(mUserLikeAndBlackListener)
    }

    // Handles a full replacement of the list: an empty list shows ll_noData and hides the tips and
    // the list, and a non-empty one does the reverse.
    override fun onData(lodeData: ArrayList<LoveEntity.DataBean.ListBean>) {
        if (lodeData.size == 0) {
            ll_noData.visibility = View.VISIBLE
            tv_love_tips.visibility = View.GONE
            rv_love_list.visibility = View.GONE
        } else {
            ll_noData.visibility = View.GONE
            tv_love_tips.visibility = View.VISIBLE
            rv_love_list.visibility = View.VISIBLE
        }
        // Adapter, layout manager, decoration and load-more hook are set up once, so decorations
        // are not stacked on each refresh; later calls only swap the data.
        if (adapter == null) {
            adapter = LoveAdapter(lodeData)
            rv_love_list.layoutManager = LinearLayoutManager(this)
            rv_love_list.addItemDecoration(
                LinearLayoutItemDecoration(
                    1,
                    Color.TRANSPARENT
                )
            )
            rv_love_list.itemAnimator = DefaultItemAnimator()
            rv_love_list.adapter = adapter
            adapter?.setOnLoadMoreListener(
                mRequestLoadMoreListener,
                rv_love_list
            )
        } else adapter!!.setNewData(lodeData)
        // The item-child click listener is set again on every onData, and each set replaces the
        // previous listener.
        onTypeItemChildClick()
    }

    // Bridges the adapter's load-more trigger to the presenter's next-page request.
    private val mRequestLoadMoreListener =
        BaseQuickAdapter.RequestLoadMoreListener { presenter?.loadNextPageData() }

    private fun onTypeItemChildClick() {
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.data[position] as LoveEntity.DataBean.ListBean
            // position indexes the adapter's data. Tapping the row opens the user's details, and
            // the collection button hands position and userId to the presenter.
            when (view.id) {
                R.id.item_home_layout -> {
                    UserDetailsActivity.open(this@LoveActivity, bean.userId)
                }
                R.id.item_home_collection -> {
                    presenter?.onCollection(position, bean.userId)
                }
            }
        }
    }

    // The presenter reports an action on a row; the action and userId are broadcast to the
    // registered like and blacklist listeners, and then the row is removed here by position.
    // adapter!! requires that onData has already built the list.
    override fun onAction(position: Int, action: Int) {
        val listBean: LoveEntity.DataBean.ListBean =
            adapter!!.data[position]
        RequireLikeAndBlackList.notifyData(
            action,
            listBean.userId
        )
        isLike(position)
    }

    // Removes the item and shows the empty view once the list runs out
    fun isLike(position: Int) {
        // After the removal every row is rebound, so rows below the removed one reflect their
        // shifted positions.
        adapter?.remove(position)
        adapter?.notifyDataSetChanged()
        // For example, removing the last remaining item (size 1, position 0) leaves size 0, which
        // shows ll_noData and hides the tips and the list.
        if (adapter != null && adapter!!.data != null && (adapter!!.data.size == 0)) {
            ll_noData.visibility = View.VISIBLE
            tv_love_tips.visibility = View.GONE
            rv_love_list.visibility = View.GONE
        } else {
            ll_noData.visibility = View.GONE
            tv_love_tips.visibility = View.VISIBLE
            rv_love_list.visibility = View.VISIBLE
        }
    }

    companion object {
        fun open(context: Context) {
            // Starts this screen with a plain intent carrying no extras.
            val intent = Intent(context, LoveActivity::class.java)
            context.startActivity(intent)
        }
    }
}
