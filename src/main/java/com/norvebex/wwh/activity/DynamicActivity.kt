/*
 * Shows a paged list of the user's posts and keeps it in step with events raised elsewhere in the
 * app. DynamicPresenter fetches pages and reports back through onUserBlog for the first page or a
 * refresh, onLoadData for each later page, and onLoadComplete, onLoadEnd or onLoadFail to settle
 * the adapter's load-more state. Each UserBlogEntity row is turned into an FmListEntity ListBean
 * wrapped in a DAPItem. The listeners registered with RequireComment and RequireActivity find rows
 * by activityId, change them in place and redraw. onDestroy undoes those registrations and
 * destroys the presenter.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvebex.base.BaseRA
import com.norvebex.base.http.Json
import com.norvebex.wwh.R
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.FmListEntity
import com.norvebex.wwh.entity.UserBlogEntity
import com.norvebex.wwh.item.DAPItem
import com.norvebex.wwh.listener.ActivityListener
import com.norvebex.wwh.listener.RequireActivity
import com.norvebex.wwh.listener.RequireComment
import com.norvebex.wwh.listener.UserCommentListener
import com.norvebex.wwh.presenter.DynamicPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor

import kotlinx.android.synthetic.main.activity_dynamic.*

import java.util.ArrayList

class DynamicActivity : BaseActivity(), DynamicPresenter.Listener {
    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, DynamicActivity::class.java))
        }
    }

    private var mBaseRA: BaseRA? = null
    private var presenter: DynamicPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_dynamic)
        super.onCreate(savedInstanceState)
        init()
    }

    fun init() {
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this,true, Color.BLACK)
        // The presenter is created before the refresh and load-more hooks are wired, so those
        // hooks always find it set.
        presenter = DynamicPresenter(this)
        presenter?.init()
        srl_layout.setOnRefreshListener {
            presenter?.refreshData()
        }
        // A grid with one column lays the posts out as a single vertical list.
        val rlm: RecyclerView.LayoutManager = GridLayoutManager(this, 1)
        rv_me_dynamic_list.layoutManager = rlm
        mBaseRA = BaseRA()
        rv_me_dynamic_list.adapter = mBaseRA
        // When the list reaches its end, loadNextPageData runs; the adapter then waits for
        // onLoadComplete, onLoadEnd or onLoadFail before it asks again.
        mBaseRA?.setOnLoadMoreListener(mRequestLoadMoreListener, rv_me_dynamic_list)
        // Both listeners stay registered for the life of the screen and are removed in onDestroy,
        // which finds presenter set because init assigns it before this point.
        RequireComment.add(mUserCommentListener)
        RequireActivity.add(mActivityListener)
    }

    override fun widgetClick(v: View) {
        val id = v.id
        // The header button and the button in the empty-state panel both open the same release
        // screen.
        when (id) {
            R.id.iv_me_dynamic_finish -> finish()
            R.id.tv_me_dynamic_release -> ReleaseDynamicActivity.open(this)
            R.id.tv_dynamic_no_data_release -> ReleaseDynamicActivity.open(this)
        }
    }

    override fun setListener() {
        iv_me_dynamic_finish.setOnClickListener(mOnDelayClickListener)
        tv_dynamic_no_data_release.setOnClickListener(mOnDelayClickListener)
        tv_me_dynamic_release.setOnClickListener(mOnDelayClickListener)
    }



    /**
     * 评论列表
     */
    var mUserCommentListener: UserCommentListener = object : UserCommentListener {
        // Only the first row whose activityId matches is changed, and the return ends the loop
        // there; with no match nothing changes. A row with 3 comments that receives 2 ends with 5
        // and commentCount 5. A row with an empty list takes the incoming list as it is and its
        // count is set to 1, whatever the list's size.
        override fun comment(activityId: Int, comment: ArrayList<FmListEntity.DataBean.ListBean.CommentsBean>) {
            if (mBaseRA != null) {
                mBaseRA?.data!!.forEach {
                    // The cast holds for every row this class adds, because onUserBlog and
                    // onLoadData only build DAPItems from ListBean.
                    val bean = it.itemProvider.data as FmListEntity.DataBean.ListBean
                    if (bean.activityId == activityId) {
                        if (bean.comments?.size == 0) {  // 如果没有评论列表
                            bean.comments = comment  // 添加评论列表
                            bean.commentCount = 1  // 修改为 1
                        } else {
                            bean.comments?.addAll(comment)  // 添加评论
                            bean.commentCount = bean.comments?.size!! // 评论数为列表长度
                        }
                        // No row position is tracked, so the whole list is redrawn.
                        mBaseRA?.notifyDataSetChanged()
                        return
                    }
                }
            }
        }
    }

    override fun onToast(msg: String) {
        showToast(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (presenter != null) {
            presenter?.destroy()
            RequireActivity.remove(mActivityListener)
            RequireComment.remove(mUserCommentListener)
        }
    }

    var mActivityListener: ActivityListener = object : ActivityListener {
        // Only liked == true is applied, so an unlike event leaves the row as it was. The count is
        // taken from the event rather than added to locally.
        override fun ActivityLike(liked: Boolean, likeCount: Int, activityId: Int) {  // 点赞接口
            if (liked) {
                if (mBaseRA != null) {
                    mBaseRA?.data!!.forEach {
                        val bean = it.itemProvider.data as FmListEntity.DataBean.ListBean
                        if (bean.activityId == activityId) {
                            bean.isLiked = true
                            bean.likeCount = likeCount
                            mBaseRA?.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }
        }

        // The isComment value goes to the row unchanged, so this one handler both opens and closes
        // comments.
        override fun ActivityCommentSwitch(isComment: Int, activityId: Int) {  // 开启关闭评论
            if (mBaseRA != null) {
                mBaseRA?.data!!.forEach {
                    val bean = it.itemProvider.data as FmListEntity.DataBean.ListBean
                    if (bean.activityId == activityId) {
                        bean.setEnableComment(isComment)
                        mBaseRA?.notifyDataSetChanged()
                        return
                    }
                }
            }
        }

        override fun ActivitySign(signed: Boolean, activityId: Int) {  // 报名活动
            if (signed) {
                if (mBaseRA != null) {
                    mBaseRA?.data!!.forEach {
                        val bean = it.itemProvider.data as FmListEntity.DataBean.ListBean
                        if (bean.activityId == activityId) {
                            bean.setSigned(true)
                            mBaseRA?.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }
        }

        // Only isEnd == 1 marks the row finished; any other value is ignored.
        override fun ActivityEnd(isEnd: Int, activityId: Int) {  // 结束活动
            if(isEnd == 1){
                if (mBaseRA != null) {
                    mBaseRA?.data!!.forEach {
                        val bean = it.itemProvider.data as FmListEntity.DataBean.ListBean
                        if (bean.activityId == activityId) {
                            bean.setFinish(1)
                            mBaseRA?.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }
        }

        // A new post is not inserted locally; the whole list is reloaded from the first page
        // instead.
        override fun ActivityRelease(isRelease: Int) {  // 发布活动
            if (isRelease == 1) {
                presenter?.refreshData()
            }
        }

        override fun ActivityDelete(isDelete: Int, activityId: Int) {
            if (isDelete == 1) {
                if (mBaseRA != null) {
                    // it.getItemProvider-> 得到item对象-》BaseRA.ItemBuilder.build(RdItemProvider)中的 RdItemProvider
                    mBaseRA?.data!!.forEach {
                        val bean = it.itemProvider.data as FmListEntity.DataBean.ListBean
                        if (bean.activityId == activityId) {  // 找的当前要删除的活动
                            // The return right after removeAt ends the loop, so iteration never
                            // goes on over the shortened list.
                            mBaseRA?.data?.removeAt(mBaseRA?.data?.indexOf(it)!!)  // 删除该activity
                            // Deleting the last row swaps the list for the empty-state panel, just
                            // as an empty first page does in onUserBlog.
                            if (mBaseRA?.data?.size == 0) {  // 没有activity数据了
                                ll_noData.visibility = View.VISIBLE
                                rv_me_dynamic_list.visibility = View.GONE
                            } else {  // 有数据
                                ll_noData.visibility = View.GONE
                                rv_me_dynamic_list.visibility = View.VISIBLE
                            }
                            mBaseRA?.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }
        }
    }

    override fun onRefreshing(refreshing: Boolean) {
        // The views are touched only on the main thread, whichever thread the presenter calls
        // from, and only while srl_layout still resolves.
        runOnUiThread {
            if (srl_layout != null) {
                if (refreshing) {
                    srl_layout.autoRefresh()
                } else {
                    srl_layout.finishRefresh()
                }
            }
        }
    }

    /**
     * A non-empty result replaces the whole adapter list. An empty result only swaps in the
     * empty-state panel and leaves the adapter's old rows in place.
     */
    override fun onUserBlog(data: ArrayList<UserBlogEntity.DataBean.ListBean>) {
        if (data.size > 0) {
            ll_noData.visibility = View.GONE
            rv_me_dynamic_list.visibility = View.VISIBLE
            val list = BaseRA.createEmptyDataList()

            data.forEach() {
                // The JSON round trip copies every field whose name matches in ListBean; isFinish
                // is then copied by hand so it is set even if the JSON step does not carry it
                // over.
                var str = JSON.toJSONString(it)
                val dynamic = Json.parseObject(str, FmListEntity.DataBean.ListBean::class.java)
                dynamic.isFinish = it.isFinish
                val itemBuilder = BaseRA.ItemBuilder.build(DAPItem(dynamic))
                list.add(itemBuilder)
            }
            mBaseRA?.setNewData(list)
        } else {
            rv_me_dynamic_list.visibility = View.GONE
            ll_noData.visibility = View.VISIBLE
        }
    }

    override fun loadFail() {
    }

    /**
     * Kept as a field so init can pass the same instance to setOnLoadMoreListener.
     */
    private val mRequestLoadMoreListener = object  : BaseQuickAdapter.RequestLoadMoreListener{
        override fun onLoadMoreRequested() {
            // 加载下一页
            presenter?.loadNextPageData()
        }
    }

    override fun onLoadComplete() {
        // Marks this page done so the adapter may request the next one.
        mBaseRA?.loadMoreComplete()
    }

    override fun onLoadEnd() {
        // Tells the adapter that no more pages exist, so load-more stops asking.
        mBaseRA?.loadMoreEnd()
    }

    /**
     * Rows are built as in onUserBlog but appended. The empty-state panel is not changed here, so
     * an empty page adds nothing.
     */
    override fun onLoadData(
        list: ArrayList<UserBlogEntity.DataBean.ListBean>
    ) {
        val datas = BaseRA.createEmptyDataList()

        list.forEach(){
            val dynamic = Json.parseObject(
                JSON.toJSONString(it),
                FmListEntity.DataBean.ListBean::class.java
            )
            dynamic.isFinish = it.isFinish
            val itemBuilder = BaseRA.ItemBuilder.build(DAPItem(dynamic))
            datas.add(itemBuilder)
        }

        mBaseRA?.addData(datas)
    }

    override fun onLoadFail() {
        // The failed state is set, so the adapter offers its retry.
        mBaseRA?.loadMoreFail()
    }
}
