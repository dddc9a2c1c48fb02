/*
 * Searches other users by nickname and shows the results in a paged list with pull-to-refresh and
 * load-more. Text from the search field goes to SearchPresenter, which calls back through the
 * Listener methods: onData replaces the list, onLoadData appends a page, and the load and refresh
 * callbacks drive the adapter footer and the refresh layout. Like state is shared with other
 * screens through RequireLikeAndBlackList, which this screen joins in onCreate and leaves in
 * onDestroy. Item taps are allowed or refused by comparing the stored sex and id with the tapped
 * entry.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.ToastUtils
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.UserAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.HomeEntity
import com.norvebex.wwh.listener.RequireLikeAndBlackList
import com.norvebex.wwh.listener.UserLikeAndBlackListener
import com.norvebex.wwh.presenter.SearchPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.widget.LinearLayoutItemDecoration
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(),SearchPresenter.Listener {

    // Created in onCreate and destroyed in onDestroy; the search, refresh and load-more paths all
    // read or reset its pageNum.
    var presenter:SearchPresenter?=null
    // Stays null until the first onData, so the adapter callbacks above do nothing before a result
    // arrives.
    var adapter: UserAdapter? = null

    override fun onLoadComplete() {
        adapter?.loadMoreComplete()
    }

    override fun onLoadEnd() {
        adapter?.loadMoreEnd()
    }

    // Appends a further page after the rows already shown, unlike onData, which replaces them.
    override fun onLoadData(list: ArrayList<HomeEntity.DataBean.ListBean>) {
        adapter?.addData(list)
    }

    override fun onLoadFail() {
        // Marks the failed page, so the adapter offers its retry.
        adapter?.loadMoreFail()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_search)
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true,Color.BLACK)
        presenter = SearchPresenter(this)
        // A search action with blank text only hides the keyboard and shows a hint; otherwise
        // pageNum is reset to 1 before getPeople, so results start from the first page.
        et_search_content.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val content = et_search_content.text.toString().trim()
                if (TextUtils.isEmpty(content)) {
                    hideInput()
                    showToast("输入用户昵称进行搜索")
                } else {
                    //请求搜索数据
                    presenter?.pageNum = 1
                    presenter?.getPeople(content)
                    hideInput()
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return@OnEditorActionListener false
        })

        /**
         * 刷新加载监听
         */
        srl_layout.setOnRefreshListener {
            // Reset first so a pull always reloads page one; with blank text the spinner is
            // stopped at once, since no request is made that would stop it.
            presenter?.pageNum = 1
            //获取搜索的昵称
            val content = et_search_content.text.toString().trim()
            //判断是否为空
            if (!TextUtils.isEmpty(content)) {
                //不为空，去搜索
                presenter?.getPeople(content)
            } else {
                //为空【结束刷新】
                onRefreshing(false)
            }
        }

        // Kept registered until onDestroy, so like changes reported through
        // RequireLikeAndBlackList reach this list while the screen exists.
        RequireLikeAndBlackList.add(mUserLikeAndBlackListener)
    }

    /**
     * 用户喜欢与黑名单监听
     */
    private val mUserLikeAndBlackListener = object : UserLikeAndBlackListener {
        override fun isLike(isLike: Int, userId: Int) {
            if (this@SearchActivity.adapter != null) {
                // Every row whose userId matches is updated, and a nonzero isLike means liked.
                for (i in 0 until this@SearchActivity.adapter?.data?.size!!) {
                    if (this@SearchActivity.adapter?.data!![i].userId == userId) {
                        adapter?.data!![i].likeTarget = isLike != 0
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_search_finish -> finish()
            R.id.et_search_content->showInput(et_search_content)
        }

    }

    override fun setListener() {
        iv_search_finish.setOnClickListener(mOnDelayClickListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
        RequireLikeAndBlackList.remove(mUserLikeAndBlackListener)
    }

    // Runs on the UI thread and does nothing if the layout view is null; true starts the refresh
    // animation, false ends it.
    override fun onRefreshing(isFresh: Boolean) {
        runOnUiThread {
            if (srl_layout != null) {
                if (isFresh) {
                    srl_layout.autoRefresh()
                } else {
                    srl_layout.finishRefresh()
                }
            }
        }
    }

    override fun onToast(msg: String) {
        runOnUiThread {
            ToastUtils.showShort(msg)
        }
    }

    // An empty list shows the no-data view. The first result builds the adapter, layout manager,
    // divider and load-more listener, and later results replace all rows, so a new search after
    // three loaded pages shows only its own first page.
    override fun onData(list: ArrayList<HomeEntity.DataBean.ListBean>) {
        if (list.size == 0) {
            ll_noData.visibility = View.VISIBLE
        }else {
            ll_noData.visibility = View.GONE
        }
        if (adapter == null) {
            adapter = UserAdapter(list)
            rv_search_list.layoutManager = LinearLayoutManager(this)
            // The count check keeps a second divider from being added.
            if(rv_search_list.itemDecorationCount == 0) {
                rv_search_list.addItemDecoration(LinearLayoutItemDecoration(1,resources.getDimensionPixelSize(R.dimen.x1)))
            }
            rv_search_list.itemAnimator = DefaultItemAnimator()
            rv_search_list.adapter = adapter
            adapter?.setOnLoadMoreListener(mRequestLoadMoreListener, rv_search_list)
        } else {
            adapter?.setNewData(list)
        }
        // Called after every result so the current adapter has the child-click listener.
        onItemChildClick()
    }

    private fun onItemChildClick() {
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.data[position] as HomeEntity.DataBean.ListBean
            when (view.id) {
                R.id.item_home_collection -> {
                    //收藏
                    if (SP.get().getInt("USER_SEX_NORVEBEX",0) != data.sex) {
                        presenter?.onCollection(position, data.userId)
                    }else {
                        if (data.sex == 1) {
                            onToast("男士无法收藏男士")
                        }else {
                            onToast("女士无法收藏女士")
                        }
                    }
                }
                R.id.item_home_layout -> {
                    //详情
                    if (SP.get().getInt("USER_SEX_NORVEBEX",0) == data.sex && SP.get().getInt("USER_ID_NORVEBEX",0) != data.userId) {
                        if (data.sex == 1) {
                            onToast("男士无法查看其它男士详情")
                        }else {
                            onToast("女士无法查看其它女士详情")
                        }
                    }else {
                        UserDetailsActivity.open(this,data.userId)
                    }
                }
            }
        }
    }


    private fun showInput(et : EditText) {
        et.requestFocus();
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et , InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView can return null before a decor view exists, hence the null-tolerant calls.
        val v = window.peekDecorView()
        imm?.hideSoftInputFromWindow(v?.windowToken, 0)
    }

    // 加载更多
    private val mRequestLoadMoreListener = object : BaseQuickAdapter.RequestLoadMoreListener {

        // Uses the field's current text; when it is blank, the footer is put into its end state
        // and no request is made.
        override fun onLoadMoreRequested() {
            //获取搜索的昵称
            val content = et_search_content.text.toString().trim()
            //判断是否为空
            if (!TextUtils.isEmpty(content)) {
                //不为空，去加载
                presenter?.loadNextPageData(content)
            } else {
                //为空【结束加载】
                onLoadEnd()
            }
        }
    }

    // Sets the row's like flag, with a nonzero action meaning liked, redraws, then passes action
    // and userId to RequireLikeAndBlackList for the other registered listeners.
    override fun onAction(position: Int, action: Int) {
        adapter?.data!![position].likeTarget = action != 0
        adapter?.notifyDataSetChanged()
        RequireLikeAndBlackList.notifyData(action, adapter?.data!![position].userId)
    }



    companion object {

        /**
         * Starts the screen with no extras, so each opening begins with an empty search.
         */
        fun open(context: Context) {
            val intent = Intent(context,SearchActivity::class.java)
            context.startActivity(intent)
        }
    }
}
