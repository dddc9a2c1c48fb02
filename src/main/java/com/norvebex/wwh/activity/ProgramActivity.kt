/*
 * Shows the user's own programs as a paged list in a BaseRA adapter, filled by ProgramPresenter
 * through its Listener callbacks: onUserBlog replaces the list, onLoadData appends a page, and
 * onLoadComplete, onLoadEnd and onLoadFail set the load-more state. Pull-to-refresh resets the
 * presenter to page 1, and scrolling to the end asks it for the next page. Two listeners are
 * registered in init and removed in onDestroy, and they patch single rows in place by activityId
 * when programs change elsewhere. The release buttons show a four-column dialog of label
 * categories, and picking one opens ReleaseProgramActivity.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lzy.okgo.model.Response
import com.norvebex.base.BaseRA
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.DialogUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.FmTypeAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.FmBannerEntity
import com.norvebex.wwh.entity.FmListEntity
import com.norvebex.wwh.entity.UserBlogEntity
import com.norvebex.wwh.item.DAPItem
import com.norvebex.wwh.listener.ActivityListener
import com.norvebex.wwh.listener.RequireActivity
import com.norvebex.wwh.listener.RequireComment
import com.norvebex.wwh.listener.UserCommentListener
import com.norvebex.wwh.presenter.ProgramPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.utils.SystemUtils
import com.norvebex.wwh.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_program.*

class ProgramActivity : BaseActivity(), ProgramPresenter.Listener  {
    // Screen bitmap used as the dialog background; only onFmTypeData sets it, on its first call,
    // and its later calls reuse it.
    private var localBit: Bitmap? = null
    private var fmList: ArrayList<FmBannerEntity.DataBean>? = null
    // Cached label response; once set, publish shows the dialog straight from it with no further
    // request.
    private var mFmBannerEntity: FmBannerEntity? = null
    // Created in init; until then every listener callback returns early on null.
    private var mBaseRA: BaseRA? = null
    private var presenter: ProgramPresenter? = null

    // widgetClick below handles the ids of these three views.
    override fun setListener() {
        iv_me_program_finish.setOnClickListener(mOnDelayClickListener)
        tv_program_release.setOnClickListener(mOnDelayClickListener)
        tv_program_no_data_release.setOnClickListener(mOnDelayClickListener)
    }

    // Both release buttons lead to publish; tv_program_no_data_release belongs to the empty-state
    // view.
    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_me_program_finish -> finish()
            R.id.tv_program_release -> publish()
            R.id.tv_program_no_data_release -> publish()
        }
    }

    // Registered with RequireActivity in init. Each callback scans the adapter rows, casts each
    // row's data to FmListEntity.DataBean.ListBean, changes only the first row whose activityId
    // matches, then redraws the whole list. The cast holds because onUserBlog and onLoadData add
    // only DAPItem rows built from that type.
    var mActivityListener: ActivityListener =
        object : ActivityListener {
            // Only the value 1 reloads the list; other values are ignored.
            override fun ActivityRelease(isRelease: Int) {
                if (isRelease == 1 && presenter != null) {
                    presenter!!.refreshData()
                }
            }

            // Only isDelete == 1 removes a row. The break right after the removal is needed,
            // because the loop would otherwise go on over a list it has just changed. If the last
            // row is removed, the size becomes 0 and the empty view replaces the list.
            override fun ActivityDelete(isDelete: Int, activityId: Int) {
                if (isDelete == 1) {
                    if (mBaseRA == null) return
                    for (itemBuilder in mBaseRA!!.data) {
                        val dataBean = itemBuilder.itemProvider.data as FmListEntity.DataBean.ListBean
                        if (dataBean.activityId == activityId) {
                            if (mBaseRA != null && mBaseRA?.data != null)
                                mBaseRA?.data?.removeAt(mBaseRA!!.data!!.indexOf(itemBuilder))
                            mBaseRA?.notifyDataSetChanged()

                            if (mBaseRA?.data != null && mBaseRA?.data!!.size == 0) {
                                ll_noData!!.visibility = View.VISIBLE
                                rv_me_program_list!!.visibility = View.GONE
                            } else {
                                ll_noData!!.visibility = View.GONE
                                rv_me_program_list!!.visibility = View.VISIBLE
                            }
                            break
                        }
                    }
                }
            }

            // Only liked == true is applied: the row is marked liked and takes likeCount from the
            // event. An unlike event leaves the row unchanged.
            override fun ActivityLike(liked: Boolean, likeCount: Int, activityId: Int) {
                if (liked) {
                    if (mBaseRA == null) return
                    for (itemBuilder in mBaseRA!!.data!!) {
                        val dataBean =
                            itemBuilder.itemProvider.data as FmListEntity.DataBean.ListBean
                        if (dataBean.activityId == activityId) {

                            dataBean.setLiked(true)
                            dataBean.likeCount = likeCount
                            mBaseRA?.notifyDataSetChanged()
                            break
                        }
                    }
                }
            }

            // The flag is stored as received, with no check of its value.
            override fun ActivityCommentSwitch(isComment: Int, activityId: Int) {
                if (mBaseRA == null) return
                for (itemBuilder in mBaseRA!!.data!!) {
                    val dataBean = itemBuilder.itemProvider.data as FmListEntity.DataBean.ListBean
                    if (dataBean.activityId == activityId) {
                        dataBean.enableComment = isComment
                        mBaseRA?.notifyDataSetChanged()
                        break
                    }
                }
            }

            // Only signed == true is applied; false leaves the row unchanged.
            override fun ActivitySign(signed: Boolean, activityId: Int) {
                if (signed) {
                    if (mBaseRA == null) return
                    for (itemBuilder in mBaseRA!!.data!!) {
                        val dataBean =
                            itemBuilder.itemProvider.data as FmListEntity.DataBean.ListBean
                        if (dataBean.activityId == activityId) {

                            dataBean.setSigned(true)
                            mBaseRA?.notifyDataSetChanged()
                            break
                        }
                    }
                }
            }

            // Only isEnd == 1 marks the row finished, by setting finish to 1.
            override fun ActivityEnd(isEnd: Int, activityId: Int) {
                if (isEnd == 1) {
                    if (mBaseRA == null) return
                    for (itemBuilder in mBaseRA!!.data!!) {
                        val dataBean =
                            itemBuilder.itemProvider.data as FmListEntity.DataBean.ListBean
                        if (dataBean.activityId == activityId) {
                            dataBean.finish = 1
                            mBaseRA?.notifyDataSetChanged()
                            break
                        }
                    }
                }
            }
        }

    // The first call fetches the labels with a loading view and caches the response in
    // mFmBannerEntity; later calls reuse the cache. On error only a toast with the exception
    // message is shown, and nothing is cached, so the next tap tries again.
    private fun publish() {
        if (mFmBannerEntity != null) {
            showProgramClass(mFmBannerEntity?.data!!)
            return
        }
        ApiRequest.obtain(this).getActivityTop().execute(
            object :
                NetBack<FmBannerEntity>(
                    NetBack.Config.create().setActivity(this).setShowLoadView(true)
                ) {
                override fun onSuccess(data: FmBannerEntity?, json: String?) {
                    mFmBannerEntity = data
                    showProgramClass(mFmBannerEntity?.data!!)
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    ToastUtils.showShort(e?.message)
                }
            })
    }

    // Builds a new dialog on every call: a four-column grid of labels, spaced by the x34
    // dimension, over a background taken fresh from SystemUtils.getInceptionScreen. Tapping a
    // child view of a label opens ReleaseProgramActivity with that label's name and code and the
    // full list, then hides the dialog.
    fun showProgramClass(list: ArrayList<FmBannerEntity.DataBean>) {
        val dialog = DialogUtil.obtain(this@ProgramActivity, R.layout.dialog_program)
        val closeView = dialog.view?.findViewById<ImageView>(R.id.iv_program_x)
        val recyclerView = dialog.view?.findViewById<RecyclerView>(R.id.rv_program_list)
        val rl = dialog.view?.findViewById<RelativeLayout>(R.id.dialog_program)
        val adapter = FmTypeAdapter(list)
        // The grid itself never scrolls vertically.
        val gl: GridLayoutManager = object : GridLayoutManager(this, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView?.layoutManager = gl
        recyclerView?.addItemDecoration(
            GridSpacingItemDecoration(
                4,
                resources.getDimensionPixelSize(R.dimen.x34),
                false
            )
        )
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.adapter = adapter

        rl?.background = BitmapDrawable(SystemUtils.getInceptionScreen(this@ProgramActivity))
        //关闭事件
        closeView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.hide()
            }
        })
        adapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // position indexes the adapter's data, which is the list passed in, so the item is
                // cast back to FmBannerEntity.DataBean.
                val entity = adapter?.data?.get(position) as FmBannerEntity.DataBean
                ReleaseProgramActivity.open(
                    this@ProgramActivity,
                    entity?.labelName.toString(),
                    entity?.labelCode.toString(),
                    list
                )
                dialog.hide()
            }
        }
        dialog.show()
    }

    // Only forwards to presenter.activityTop; the presenter may still be null here.
    private fun checkPermission() {
        presenter?.activityTop()             //发布话题条频道获取
    }


    // Registered with RequireComment in init; it merges new comments into the row whose activityId
    // matches. Example: a row with 3 comments that receives 2 ends with a list of 5 and a
    // commentCount of 5.
    var mUserCommentListener: UserCommentListener = object : UserCommentListener {

        override fun comment(
            activityId: Int,
            comment: ArrayList<FmListEntity.DataBean.ListBean.CommentsBean>
        ) {
            if (mBaseRA == null)
                return
            for (itemBuilder in mBaseRA?.data!!) {
                val dataBean =
                    itemBuilder.itemProvider.data as FmListEntity.DataBean.ListBean
                if (dataBean?.activityId == activityId) {
                    // A missing or empty comment list is replaced by the incoming list, and the
                    // count is set to 1. Otherwise the new comments are appended and the count is
                    // recomputed from the list size.
                    if (dataBean.comments == null || dataBean.comments.size == 0) {
                        dataBean?.comments = comment
                        dataBean?.commentCount = 1
                    } else {
                        dataBean?.comments?.addAll(comment)
                        dataBean?.commentCount = dataBean?.comments?.size!!
                    }
                    mBaseRA?.notifyDataSetChanged()
                    break
                }

            }
        }
    }
    // Page tracking is left to the presenter; this listener only asks it for the next page.
    private val mRequestLoadMoreListener: BaseQuickAdapter.RequestLoadMoreListener = object : BaseQuickAdapter.RequestLoadMoreListener {
        override fun onLoadMoreRequested() {
            presenter?.loadNextPageData()
        }
    }

    // The layout is set before super.onCreate, so its views already exist while BaseActivity's
    // onCreate runs; init needs them after that.
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_program)
        super.onCreate(savedInstanceState)
        init()
    }

    // The order matters: the presenter must exist before the refresh listener can use it, and
    // mBaseRA must be attached before the listeners that read it are registered. The status bar is
    // white with dark icons.
    fun init() {
        window.statusBarColor = Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this, true, Color.BLACK)
        presenter = ProgramPresenter(this)
        presenter?.init()

        // A refresh always goes back to page 1 before reloading, so a later load-more continues
        // from the first page.
        srl_layout.setOnRefreshListener { refreshLayout ->
            presenter?.pageNum = 1
            presenter?.refreshData()
        }

        // A single-column grid, which lays rows out as a vertical list.
        val manager = GridLayoutManager(this@ProgramActivity, 1)
        rv_me_program_list.layoutManager = manager
        mBaseRA = BaseRA()
        rv_me_program_list.adapter = mBaseRA
        // Ties load-more to this RecyclerView, so reaching the end calls mRequestLoadMoreListener.
        mBaseRA?.setOnLoadMoreListener(mRequestLoadMoreListener, rv_me_program_list)

        // Both registrations are undone in onDestroy.
        RequireActivity.add(mActivityListener)
        RequireComment.add(mUserCommentListener)
    }

    // Unregistering depends on presenter being set, which init does during onCreate.
    override fun onDestroy() {
        super.onDestroy()
        if (presenter != null) {
            presenter?.destroy()
            RequireActivity.remove(mActivityListener)
            RequireComment.remove(mUserCommentListener)
        }
    }

    // One page has finished loading, and the adapter may ask for another.
    override fun onLoadComplete() {
        mBaseRA?.loadMoreComplete()
    }

    // No further pages exist, so the adapter stops asking for more.
    override fun onLoadEnd() {
        mBaseRA?.loadMoreEnd()
    }

    override fun onLoadFail() {
        // A failed page is reported to the adapter as failed, so it offers its retry.
        mBaseRA?.loadMoreFail()
    }

    // Appends one page. Each UserBlogEntity row is written to JSON with fastjson and parsed back
    // as FmListEntity.DataBean.ListBean, so fields are copied by matching names. finish is copied
    // from isFinish by hand, then the row is wrapped in a DAPItem.
    override fun onLoadData(data: ArrayList<UserBlogEntity.DataBean.ListBean>) {
        val list = BaseRA.createEmptyDataList()
        var entity: FmListEntity.DataBean.ListBean?
        for (itemBuilder in data) {
            entity = Json.parseObject(JSON.toJSONString(itemBuilder), FmListEntity.DataBean.ListBean::class.java)
            entity!!.setFinish(itemBuilder.isFinish)
            list.add(BaseRA.ItemBuilder.build(DAPItem(entity!!)))
        }
        mBaseRA?.addData(list)
    }


    override fun onToast(msg: String) {
        showToast(msg)
    }

    // Handles a full load. A non-empty result replaces the rows with setNewData, using the same
    // conversion as onLoadData, and shows the list. An empty result hides the list and shows
    // ll_noData, and the old rows stay in the adapter.
    override fun onUserBlog(data: ArrayList<UserBlogEntity.DataBean.ListBean>) {
        var entity: FmListEntity.DataBean.ListBean?

        if (data!!.isNotEmpty()) {
            ll_noData!!.visibility = View.GONE
            rv_me_program_list.visibility = View.VISIBLE

            val list = BaseRA.createEmptyDataList()
            for (itemBuilder in data) {
                entity = Json.parseObject(JSON.toJSONString(itemBuilder), FmListEntity.DataBean.ListBean::class.java)
                entity!!.setFinish(itemBuilder.isFinish)
                list.add(BaseRA.ItemBuilder.build(DAPItem(entity!!)))
            }
            mBaseRA?.setNewData(list)
        } else {
            rv_me_program_list.visibility = View.GONE
            ll_noData!!.visibility = View.VISIBLE
        }
    }

    // Posted with runOnUiThread, so callers on any thread can use it. true starts the refresh
    // animation and false ends it; nothing happens if the synthetic lookup returns no srl_layout.
    override fun onRefreshing(refreshing: Boolean) {
        runOnUiThread {
            if (srl_layout != null) {
                if (refreshing) srl_layout?.autoRefresh() else {
                    srl_layout?.finishRefresh()
                }
            }
        }
    }

    // Keeps the list in fmList and builds the same label dialog as showProgramClass. The
    // difference is that the background bitmap is captured only once and then reused from
    // localBit.
    override fun onFmTypeData(list: ArrayList<FmBannerEntity.DataBean>) {
        //发布页面
        fmList = list

        val dialog = DialogUtil.obtain(this@ProgramActivity, R.layout.dialog_program)
        val closeView = dialog.view?.findViewById<ImageView>(R.id.iv_program_x)
        val recyclerView = dialog.view?.findViewById<RecyclerView>(R.id.rv_program_list)
        val rl = dialog.view?.findViewById<RelativeLayout>(R.id.dialog_program)
        val adapter = FmTypeAdapter(list)
        val gl: GridLayoutManager = object : GridLayoutManager(this, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView?.layoutManager = gl
        recyclerView?.addItemDecoration(
            GridSpacingItemDecoration(
                4,
                resources.getDimensionPixelSize(R.dimen.x34),
                false
            )
        )
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.adapter = adapter
        // The screen bitmap is captured only on the first dialog and kept for the life of the
        // activity.
        if (localBit == null) {
            localBit = SystemUtils.getInceptionScreen(this@ProgramActivity);
        }
        rl?.background = BitmapDrawable(localBit)
        //关闭事件
        closeView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.hide()
            }
        })
        adapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                val entity = adapter?.data?.get(position) as FmBannerEntity.DataBean
                ReleaseProgramActivity.open(
                    this@ProgramActivity,
                    entity?.labelName.toString(),
                    entity?.labelCode.toString(),
                    list
                )
                dialog.hide()
            }
        }
        dialog.show()
    }

    companion object {
        /**
         * Starts the activity with a plain intent that carries no extras; all of its data is
         * loaded by the presenter.
         */
        fun open(context: Context) {
            val intent = Intent(context, ProgramActivity::class.java)
            context.startActivity(intent)
        }
    }
}
