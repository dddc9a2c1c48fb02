/*
 * Shows the user's blacklist as a pull-to-refresh, paged list driven by BlacklistPresenter, which
 * reports back through the Listener callbacks. The first onData call builds the adapter and list
 * setup; later calls swap in new data, and the load-more callbacks append a page, end paging or
 * mark a failure. A delete tap goes to the presenter with the row position. When the presenter
 * confirms the delete, the activity forwards the last like state and the user id to
 * RequireLikeAndBlackList, then removes the row. The like/blacklist listener is added in onCreate
 * and removed in onDestroy.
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
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.BlacklistAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.BlacklistEntity
import com.norvebex.wwh.listener.RequireLikeAndBlackList
import com.norvebex.wwh.listener.UserLikeAndBlackListener
import com.norvebex.wwh.presenter.BlacklistPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.widget.LinearLayoutItemDecoration
import kotlinx.android.synthetic.main.activity_blacklist.*

class BlacklistActivity : BaseActivity(), BlacklistPresenter.Listener {

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, BlacklistActivity::class.java))
        }
    }

    var presenter: BlacklistPresenter? = null

    var adapter: BlacklistAdapter? = null

    // Last like state reported through the shared like/blacklist listener
    private var like: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_blacklist)
        super.onCreate(savedInstanceState)
        presenter = BlacklistPresenter(this)
        presenter?.init()

        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)

        srl_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull asks the presenter to reload; the results come back through onRefreshing
                // and onData.
                if (presenter != null) {
                    presenter?.refreshData()
                }
            }
        })

        // The listener only records the like value into the like field, which onDeleteBlackUser
        // later forwards.
        RequireLikeAndBlackList.add(mUserLikeAndBlackListener)
    }

    // The back icon is the only view given the click listener, so any click here closes the
    // screen.
    override fun widgetClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
        RequireLikeAndBlackList.remove(mUserLikeAndBlackListener)
    }

    override fun setListener() {
        iv_love_finish.setOnClickListener(mOnDelayClickListener)
    }

    override fun onToast(msg: String) {
        showToast(msg)
    }

    override fun onRefreshing(b: Boolean) {
        // Posts to the UI thread, so a presenter callback made from another thread can still drive
        // the refresh layout; the null check covers a layout that is no longer bound.
        runOnUiThread(Runnable {
            if (srl_layout != null) {
                if (b) {
                    srl_layout.autoRefresh()
                } else {
                    srl_layout.finishRefresh()
                }
            }
        })
    }

    override fun onData(list: ArrayList<BlacklistEntity.DataBean.ListBean>) {
        // An empty first page shows the no-data placeholder instead of the list.
        if (list.size == 0) {
            ll_noData.visibility = View.VISIBLE
            rv_love_list.visibility = View.GONE
        } else {
            ll_noData.visibility = View.GONE
            rv_love_list.visibility = View.VISIBLE
        }
        // The layout manager, decoration and animator are set once; reusing the adapter avoids
        // stacking another item decoration on each refresh.
        if (adapter == null) {
            adapter = BlacklistAdapter(list)
            rv_love_list.layoutManager = LinearLayoutManager(this)
            rv_love_list.addItemDecoration(LinearLayoutItemDecoration(1, 0))
            rv_love_list.itemAnimator = DefaultItemAnimator()
            rv_love_list.adapter = adapter
            adapter?.setOnLoadMoreListener(mRequestLoadMoreListener, rv_love_list)
        } else {
            adapter?.setNewData(list)
        }
        // Sets the child-click listener again after every data delivery.
        onTypeItemChildClick()
    }

    override fun onLoadComplete() {
        adapter?.loadMoreComplete()
    }

    override fun onLoadEnd() {
        adapter?.loadMoreEnd()
    }

    override fun onLoadData(list: ArrayList<BlacklistEntity.DataBean.ListBean>) {
        adapter?.addData(list)
    }

    override fun onLoadFail() {
        adapter?.loadMoreFail()
    }

    private fun onTypeItemChildClick() {
        adapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, i: Int) {
                // The cast is needed because the callback types the data as Any; i is the adapter
                // position, which the presenter returns to onDeleteBlackUser.
                val bean = adapter?.data!![i] as BlacklistEntity.DataBean.ListBean
                when (view.id) {
                    R.id.item_blacklist_delete -> {
                        presenter?.deleteBlackUser(bean.userId, i)
                    }
                    R.id.iv_blacklist_head -> {
                        UserDetailsActivity.open(this@BlacklistActivity, bean.userId)
                    }
                }
            }
        })
    }

    private val mUserLikeAndBlackListener = object : UserLikeAndBlackListener {
        override fun isLike(isLike: Int, userId: Int) {
            like = isLike
        }
    }

    override fun onDeleteBlackUser(position: Int) {
        // The user id is read before isBlack removes the row. For example, at position 2 it
        // notifies with row 2's id and then removes row 2; in the reverse order it would read the
        // wrong row.
        RequireLikeAndBlackList.notifyData(like, adapter?.data!![position].userId)
        isBlack(position)
    }

    // Removes the row, redraws the list and toggles the placeholder. When the adapter is null, it
    // falls through to showing the list.
    fun isBlack(position: Int) {
        adapter?.remove(position)
        adapter?.notifyDataSetChanged()
        if (adapter != null) {
            if (adapter?.data != null && adapter?.data!!.size == 0) {
                ll_noData.visibility = View.VISIBLE
                rv_love_list.visibility = View.GONE
                return
            }
        }
        ll_noData.visibility = View.GONE
        rv_love_list.visibility = View.VISIBLE
    }

    private val mRequestLoadMoreListener = object : BaseQuickAdapter.RequestLoadMoreListener {
        override fun onLoadMoreRequested() {
            // Asks the presenter for the next page, which is answered by onLoadData plus
            // onLoadComplete, onLoadEnd or onLoadFail.
            presenter?.loadNextPageData()
        }
    }
}
