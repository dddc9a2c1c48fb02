/*
 * Shows a paged, pull-to-refresh list of programs, filtered by label, viewer sex, city, active
 * time and online state. Paging and filters live in one string map that getData reads for each
 * request. Each page of results is wrapped as DAPItem rows and either replaces or extends the
 * adapter's data. Listeners registered in initialize and removed in onDestroy patch individual
 * rows when comments, likes, sign-ups, deletions or endings happen elsewhere. Signing up picks an
 * image, compresses and uploads it on a pool thread, then posts the sign request for the adapter's
 * current row.
 */
package com.norvebex.wwh.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.content.Intent
import android.view.View

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvebex.base.BaseRA
import com.norvebex.base.fragment.BaseFragment
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.LogHelper
import com.norvebex.base.utils.SP
import com.norvebex.base.utils.ThreadUtil
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.im.constant.Paths
import com.norvebex.im.utils.OssUtil
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.FmListEntity
import com.norvebex.wwh.item.DAPItem
import com.norvebex.wwh.listener.ActivityListener
import com.norvebex.wwh.listener.RequireActivity
import com.norvebex.wwh.listener.RequireComment
import com.norvebex.wwh.listener.UserCommentListener

/**
 * 节目列表
 */
class FmListFragment : BaseFragment() {

    /**
     * Created in initialize, so it stays null before the view exists; callers use safe calls.
     */
    var mAdapter: BaseRA? = null

    /**
     * Every key is set in init, so the non-null reads in getData and the paging listeners hold as
     * long as no key is removed.
     */
    private var mParameters = ArrayMap<String, String>()
    private val PAGE = "PAGE"
    private val LIMIT = "LIMIT"
    private val ACTIVE_TIME = "ACTIVE_TIME"
    private val VIEW_SEX = "VIEW_SEX"
    private val CITY = "CITY"
    private val ONLINE = "ONLINE"
    private val LABEL = "LABEL"

    private var mLabel: String = ""

    /**
     * Defaults: page 1, 15 items per page, and zero for each numeric filter.
     */
    init {
        mParameters[PAGE] = "1"
        mParameters[LIMIT] = 15.toString()
        mParameters[ACTIVE_TIME] = 0.toString()
        mParameters[VIEW_SEX] = 0.toString()
        mParameters[CITY] = 0.toString()
        mParameters[ONLINE] = 0.toString()
        mParameters[LABEL] = mLabel
    }

    /**
     * Only stores the label for the next request and returns the fragment so it can be chained at
     * creation; it does not fetch anything.
     */
    fun setLabel(label: String): FmListFragment {
        mLabel = label
        mParameters[LABEL] = label

        return this@FmListFragment
    }

    /**
     * A first load always restarts at page 1 and shows the base loading view until a callback
     * hides it.
     */
    override fun loadDataStart() {
        mBaseView?.loading(true)
        mParameters[PAGE] = 1.toString()
        getData(NetBack.Type.TYPE_FIRST)
    }

    /**
     * The type given here picks which NetBack callback fires and is passed to fillData, which uses
     * it to decide between replacing and appending rows.
     */
    fun getData(type: NetBack.Type) {
        ApiRequest.obtain(mView).getActivityList(
            mParameters[PAGE]!!,
            mParameters[LIMIT]!!,
            mParameters[ACTIVE_TIME]!!,
            mParameters[VIEW_SEX]!!,
            mParameters[CITY]!!,
            mParameters[ONLINE]!!,
            mParameters[LABEL]!!
        )
            .execute(object : NetBack<FmListEntity>(NetBack.Config.create().setType(type)) {
                // A first load stores the response, hides the loading view, stops any refresh
                // spinner, then fills the list.
                override fun onSuccessFirst(data: FmListEntity, json: String?) {
                    mFmEntity = data
                    mBaseView?.loading(false)
                    setLoadStatusSuccess()

                    requireView().findViewById<SmartRefreshLayout>(R.id.fm_list_swipe_refresh_layout)!!.finishRefresh()
                    fillData(data, type)

                }

                // A refresh stores the response and replaces the rows, but keeps the base loading
                // and status views as they are.
                override fun onSuccessRefresh(data: FmListEntity, json: String?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.fm_list_swipe_refresh_layout)!!.finishRefresh()

                    mFmEntity = data

                    fillData(data, type)
                }

                // A load-more response only appends rows; mFmEntity keeps the first or refreshed
                // page.
                override fun onSuccessLoad(data: FmListEntity, json: String?) {
                    fillData(data, type)
                }

                // The fail view's retry calls getData with the PAGE that is currently stored.
                override fun onErrorFirst(response: Response<String>?, e: Exception?) {
                    LogHelper.showStackTrace(e)
                    requireView().findViewById<SmartRefreshLayout>(R.id.fm_list_swipe_refresh_layout)!!.finishRefresh()
                    mBaseView?.loading(false)
                    mBaseView?.loadFail(View.OnClickListener {
                        getData(NetBack.Type.TYPE_FIRST)
                    })
                    setLoadStatusFail()
                }

                // A failed refresh keeps the rows already shown and only shows the error message.
                override fun onErrorRefresh(response: Response<String>?, e: Exception?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.fm_list_swipe_refresh_layout)!!.finishRefresh()
                    ToastUtils.showShort(e?.message)
                }

                override fun onErrorLoad(response: Response<String>?, e: Exception?) {
                    // PAGE goes back to the last loaded page, so a retry requests the same page again.
                    mParameters[PAGE] = (mParameters[PAGE]!!.toInt() - 1).toString()
                    mAdapter?.loadMoreFail()
                }
            })
    }

    /**
     * Needs data.list to be non-null. Each ListBean becomes one DAPItem row with comment notices
     * off and the shared class-click listener attached.
     */
    fun fillData(fmListEntity: FmListEntity, type: NetBack.Type) {

        val mDataList = BaseRA.createEmptyDataList()


        val mActivityEntity = fmListEntity

        for (bean in mActivityEntity.data!!.list!!) {

            val dc = DAPItem(bean)
            dc.isCommentNotify = false
            dc.setClassClickListener(mClassClickListener)
            val itemBuilder = BaseRA.ItemBuilder.build(dc)
            mDataList.add(itemBuilder)
        }

        // First and refresh loads replace the rows; any other type appends them.
        if (type !== NetBack.Type.TYPE_FIRST) {
            if (type === NetBack.Type.TYPE_REFRESH) {
                mAdapter?.setNewData(mDataList)
            } else {
                mAdapter?.addData(mDataList)
            }
        } else {
            mAdapter?.setNewData(mDataList)
        }

        // With LIMIT 15, a page of 9 items ends paging, while a full page of 15 allows another
        // load-more, which may then return 0 items and end it.
        if (fmListEntity.data?.list?.size!! < mParameters[LIMIT]!!.toInt()) {
            mAdapter?.loadMoreEnd()
        } else {
            mAdapter?.loadMoreComplete()
        }

    }

    /**
     * Clears the base view's header.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBaseView?.setHeader(null)
    }

    override fun createView(): Int {
        return R.layout.fragment_fm_list
    }

    /**
     * Searches the fragments of the manager that holds the parent fragment and switches the first
     * FMFragment found to the clicked class name; the return stops after that match.
     */
    private val mClassClickListener = object : DAPItem.ClassClickListener {
        override fun onClick(i: Int, className: String) {

            parentFragment?.fragmentManager?.fragments!!.forEach {
                if (it is FMFragment) {
                    it.setCurrentItem(className)
                    return
                }

            }
        }
    }

    /**
     * Holds the latest first or refreshed response.
     */
    var mFmEntity: FmListEntity? = null
    /**
     * The loading dialog shown while a sign-up is in progress; it is dismissed on every outcome.
     */
    var mQMUITipDialog: QMUITipDialog? = null

    /**
     * Sets up a one-column grid, the adapter, the refresh and load-more handlers and the empty
     * view, then registers the comment and activity listeners.
     */
    override fun initialize() {

        val gridLayoutManager =
            GridLayoutManager(requireContext(), 1)
        requireView().findViewById<RecyclerView>(R.id.fm_list_recycler_view)!!.layoutManager = gridLayoutManager
        mAdapter = BaseRA()
        requireView().findViewById<RecyclerView>(R.id.fm_list_recycler_view)!!.adapter = mAdapter


        // Pull-to-refresh always restarts at page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.fm_list_swipe_refresh_layout)!!.setOnRefreshListener {
            mParameters[PAGE] = "1"
            getData(NetBack.Type.TYPE_REFRESH)
        }

        mAdapter?.setEmptyView(View.inflate(requireContext(), R.layout.view_fm_list_empty, null))

        // PAGE is raised before the request, for example from 2 to 3; onErrorLoad lowers it again
        // if the load fails.
        mAdapter?.setOnLoadMoreListener({

            mParameters[PAGE] = (mParameters[PAGE]!!.toInt() + 1).toString()
            getData(NetBack.Type.TYPE_LOAD)
        }, requireView().findViewById<RecyclerView>(R.id.fm_list_recycler_view))

        // Registers a listener for new comments on an activity and keeps it in mCommentListener so
        // onDestroy can remove it.
        RequireComment.add(object : UserCommentListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun comment(activityId: Int, comment: java.util.ArrayList<FmListEntity.DataBean.ListBean.CommentsBean>) {
                if (mAdapter == null) return

                // Every row is cast to ListBean, and only the first row whose activityId matches
                // is updated.
                for (item in mAdapter?.data!!) {
                    val listBean = item.itemProvider.data as FmListEntity.DataBean.ListBean
                    if (listBean.activityId!!.toInt() == activityId) {
                        // A missing or empty comment list is replaced by the incoming one and the
                        // count is set to 1. Otherwise the incoming comments are appended and the
                        // count follows the list size.
                        if (listBean.comments == null || listBean.comments?.size == 0) {
                            listBean.comments = comment
                            listBean.setCommentCount(1)
                        } else {
                            listBean.comments?.addAll(comment)
                            listBean.setCommentCount(listBean.comments?.size!!)
                        }

                        mAdapter?.notifyDataSetChanged()

                        break

                    }
                }
            }


        }.also { mCommentListener = it })

        // Registers a listener for activity events and keeps it in mActivityListener for removal
        // in onDestroy.
        RequireActivity.add(object : ActivityListener {
            override fun ActivityRelease(isRelease: Int) {

                // After a release, the list refreshes from page 1 only when the sex filter is 0 or
                // equals the stored user sex.
                if (isRelease == 1) {
                    if (SP.get().getInt("USER_SEX_NORVEBEX") == mParameters[VIEW_SEX]?.toInt() ||
                        mParameters[VIEW_SEX]?.toInt() == 0
                    ) {
                        mParameters[PAGE] = "1"
                        getData(NetBack.Type.TYPE_REFRESH)
                    }
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun ActivityDelete(isDelete: Int, activityId: Int) {
                if (isDelete == 1) {
                    if (mAdapter == null) return
                    mAdapter?.data!!.forEach {
                        if ((it.itemProvider.data as FmListEntity.DataBean.ListBean).activityId!!.toInt() == activityId) {
                            mAdapter?.data?.removeAt(mAdapter?.data!!.indexOf(it))
                            mAdapter?.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun ActivityLike(liked: Boolean, likeCount: Int, activityId: Int) {
                if (liked) {
                    if (mAdapter == null) return
                    mAdapter?.data!!.forEach {
                        if ((it.itemProvider.data as FmListEntity.DataBean.ListBean).activityId!!.toInt() == activityId) {

                            (it.itemProvider.data as FmListEntity.DataBean.ListBean).setLiked(true)

                            (it.itemProvider.data as FmListEntity.DataBean.ListBean).setLikeCount(likeCount)
                            mAdapter?.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun ActivityCommentSwitch(isComment: Int, activityId: Int) {
                if (mAdapter == null) return
                mAdapter?.data!!.forEach {
                    if ((it.itemProvider.data as FmListEntity.DataBean.ListBean).activityId!!.toInt() == activityId) {
                        (it.itemProvider.data as FmListEntity.DataBean.ListBean).enableComment = isComment
                        mAdapter?.notifyDataSetChanged()
                        return
                    }
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun ActivitySign(signed: Boolean, activityId: Int) {
                if (signed) {
                    if (mAdapter == null) return
                    mAdapter?.data!!.forEach {
                        if ((it.itemProvider.data as FmListEntity.DataBean.ListBean).activityId!!.toInt() == activityId) {

                            (it.itemProvider.data as FmListEntity.DataBean.ListBean).setSigned(true)

                            mAdapter?.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun ActivityEnd(isEnd: Int, activityId: Int) {
                if (isEnd == 1) {
                    if (mAdapter == null) return
                    mAdapter?.data!!.forEach {
                        if ((it.itemProvider.data as FmListEntity.DataBean.ListBean).activityId!!.toInt() == activityId) {
                            mAdapter?.data?.removeAt(mAdapter?.data!!.indexOf(it))
                            mAdapter?.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }

        }.also { mActivityListener = it })
    }

    // The listeners added in initialize go with the fragment; a later comment or release must not
    // reach its destroyed view.
    private var mCommentListener: UserCommentListener? = null
    private var mActivityListener: ActivityListener? = null

    /**
     * Unregisters the listeners added in initialize.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCommentListener?.let { RequireComment.remove(it) }
        mActivityListener?.let { RequireActivity.remove(it) }
    }

    /**
     * Handles the picker result for request code 188 only when the fragment is visible, and signs
     * up with the first image found; any other selected items are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            val list = PictureSelector.obtainMultipleResult(data)
            if (list.isNotEmpty()) {
                if (isVisible) {
                    for (localMedia in list) {
                        if (PictureMimeType.isHasImage(localMedia.mimeType)) {
                            val path = localMedia.path
                            val imagePath = PathUtil.getRealPathFromUri(path)
                            signProgram(imagePath!!)
                            return
                        }
                    }
                }


            }


        }
    }

    /**
     * Sets the filters and resets the page to 1, but sends no request itself.
     */
    fun update(sex: Int, area: Int, time: Int) {
        setLoadStatusDefault()
        mParameters[PAGE] = "1"
        mParameters[VIEW_SEX] = sex.toString()
        mParameters[CITY] = area.toString()
        mParameters[ACTIVE_TIME] = time.toString()
    }

    /**
     * The loading dialog is shown on the calling thread, and the rest runs on the pool. The steps
     * are: decode the image, downsample it to at most 2000 by 2000, save it as JPEG, upload it,
     * then post the sign request. A failed save or upload dismisses the dialog on the UI thread
     * and stops.
     */
    private fun signProgram(imagePath: String) {
        mQMUITipDialog = TipDialogUtil.showLoading(requireContext(), "报名中...")

        ThreadUtil.POOL.submit {
            val bitmap = ImageUtils.getBitmap(imagePath)

            // Each sign-up reuses this single file name, so every compress overwrites the previous
            // one.
            val compressPath = Paths.DIR_IMAGE_PATH + "/temporary.jpg"

            if (!ImageUtils.save(
                    ImageUtils.compressBySampleSize(
                        bitmap,
                        2000,
                        2000
                    ), compressPath, Bitmap.CompressFormat.JPEG
                )
            ) {
                requireActivity().runOnUiThread {
                    mQMUITipDialog?.dismiss()
                }
                ToastUtils.showShort("报名失败")
                return@submit
            }

            val dateFormat = OssUtil.get()?.dateFormat
            // The object key is the stored user id and the current millis, for example 42_123456,
            // placed under image/activity_sign and the date folder.
            val uploadPath =
                SP.get().getInt("USER_ID_NORVEBEX").toString() + "_" + System.currentTimeMillis()

            val image = OssUtil.get()?.syncUpload(
                compressPath,
                "image/activity_sign/$dateFormat/$uploadPath", ""
            )

            // A null or empty result from syncUpload counts as a failed upload.
            if (TextUtils.isEmpty(image)) {
                requireActivity().runOnUiThread {
                    mQMUITipDialog?.dismiss()
                }
                ToastUtils.showShort("报名失败")
                return@submit
            }

            // Still on the pool thread here.
            signProgramRequest(image!!)
        }
    }

    /**
     * The row to sign is the adapter's current item view. Its adapter position selects the
     * ListBean, and the view itself is passed to ApiRequest.
     */
    fun signProgramRequest(imageUrl: String) {

        val data = mAdapter!!.data

        val listBean =
            data[mAdapter!!.currentItemView!!.adapterPosition].itemProvider.data as FmListEntity.DataBean.ListBean

        ApiRequest.obtain(mAdapter!!.currentItemView!!.itemView)
            .postProgramSign(listBean.activityId.toString(), imageUrl)
            .execute(object : NetBack<Any>() {
                // On success the dialog closes, the row is marked signed and only that row is
                // redrawn.
                override fun onSuccess(o: Any, json: String?) {

                    mQMUITipDialog?.dismiss()
                    listBean.setSigned(true)
                    mAdapter?.notifyItemChanged(mAdapter?.currentItemView?.adapterPosition!!)
                }

                // On failure the dialog closes and the error message is shown; the row is left
                // unchanged.
                override fun onError(response: Response<String>?, e: Exception?) {
                    mQMUITipDialog?.dismiss()
                    ToastUtils.showShort(e?.message)
                }
            })

    }
}
