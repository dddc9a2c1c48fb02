/*
 * Shows the detail screen for one posted activity, either a post or a program, as a
 * pull-to-refresh list. onCreate reads the ids from the intent, sets the title and calls getData,
 * whose network callbacks pass the response to fillData. fillData converts the response into the
 * list-entry model that DAPItem renders and, when the viewer is the author, appends one SignUpItem
 * row per sign-up. mBaseRA is shared by these steps and by onActivityResult, which hands a picked
 * image to the DAPItem row the adapter reports as its current item view.
 */
package com.norvebex.wwh.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.BaseRA
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.http.NetBack.Type.TYPE_FIRST
import com.norvebex.base.http.NetBack.Type.TYPE_REFRESH
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.LogHelper
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.im.activity.ImagePreviewActivity
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.EDAP
import com.norvebex.wwh.entity.FmListEntity
import com.norvebex.wwh.item.DAPItem

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import kotlinx.android.synthetic.main.view_refresh_recyclerview.*

class DAPActivity : BaseActivity() {
    companion object {
        /**
         * Starts this screen from another activity; activityId selects what getData loads, while
         * type only chooses the title, since onCreate compares it to -1.
         */
        fun open(context: Activity, activityId: Int, type: Int, user_id: Int) {
            val intent = Intent().apply {
                putExtra("activityId", activityId)
                putExtra("type", type)//-1为动态详情，其他为节目详情
                putExtra("user_id", user_id)
                setClass(context, DAPActivity::class.java)
            }
            context.startActivity(intent)
        }
    }

    private var userId = 0
    private var activityId = 0

    // Copied from the "type" extra; -1 selects the post title, and any other value, including the
    // default 0 when the extra is missing, selects the program title.
    private var openType = 0

    // Adapter shared by fillData, which replaces its rows, and onActivityResult, which looks up
    // the current row; it stays null until onCreate runs.
    private var mBaseRA: BaseRA? = null

    override fun widgetClick(v: View) {
    }


    override fun setListener() {
    }

    var mQMUITipDialog: QMUITipDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to 0, so an intent built without open() loads activity id 0.
        activityId = intent.getIntExtra("activityId", 0)
        userId = intent.getIntExtra("user_id", 0)
        openType = intent.getIntExtra("type", 0)
        if (openType == -1) {
            mBaseView?.setActionTitle("动态详情")
        } else {
            mBaseView?.setActionTitle("节目详情")
        }
        this.swipe_refresh_layout.setOnRefreshListener {
            getData(TYPE_REFRESH)
        }

        // A one-column grid lays the rows out as a plain vertical list.
        val manager = GridLayoutManager(this, 1)
        recycler_view.layoutManager = manager
        mBaseRA = BaseRA()
        recycler_view.adapter = mBaseRA
        // The first load uses TYPE_FIRST, so the loading state is shown and a failure shows the
        // retry view instead of only ending a refresh.
        getData(TYPE_FIRST)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 188 that came back with RESULT_OK are handled;
        // PictureSelector reads the selected media from the intent.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            try {
                val pictureList = PictureSelector.obtainMultipleResult(data)
                // Only the first entry whose MIME type is an image is used; the loop breaks after
                // it, so any further picks are ignored.
                for (media in pictureList) {
                    if (PictureMimeType.isHasImage(media.mimeType)) {
                        // The target row is whatever the adapter holds as its current item view;
                        // if that is null the !! throws, and the catch below only logs it, as it
                        // also does when the row is not a DAPItem.
                        val item = mBaseRA?.getItem(mBaseRA?.currentItemView?.adapterPosition!!)?.itemProvider
                        (item as DAPItem).signProgram(media.path)
                        break
                    }
                }
            } catch (e: Exception) {
                LogHelper.showStackTrace(e)
            }
        }
    }

    fun getData(type: NetBack.Type) {
        // Only the first load toggles the loading state; a refresh relies on the swipe layout's
        // own indicator.
        if (type == TYPE_FIRST) {
            mBaseView?.loading(true)
        }
        // The type handed to NetBack goes with the First or Refresh callbacks below, which receive
        // the result.
        ApiRequest.obtain(this).getBlogArticle(activityId.toString()).execute(object : NetBack<EDAP>(type) {
            override fun onSuccessFirst(data: EDAP?, json: String?) {
                mBaseView?.loading(false)
                // A null body throws here, since fillData takes a non-null EDAP.
                fillData(data!!)
            }

            override fun onSuccessRefresh(data: EDAP?, json: String?) {
                mBaseView?.loading(false)
                swipe_refresh_layout.finishRefresh()
                fillData(data!!)
            }

            override fun onErrorFirst(response: Response<String>?, e: Exception?) {
                swipe_refresh_layout.finishRefresh()
                // The failure view's click retries as a first load, so the loading state is shown
                // again.
                mBaseView?.loadFail(View.OnClickListener { getData(TYPE_FIRST) })
            }

            override fun onErrorRefresh(response: Response<String>?, e: Exception?) {
                swipe_refresh_layout.finishRefresh()
            }
        })
    }

    // Builds a FmListEntity list bean from the detail response so that DAPItem can render this
    // detail. Each !! on data.data, sex, comments and signs throws if the response omits that
    // field. For example, a response with 3 comments and 2 likes yields commentCount 3 and bean
    // lists holding 3 comments and 2 likes.
    fun fillData(data: EDAP) {
        val listBean = FmListEntity.DataBean.ListBean()
        listBean.avatar = data.data?.avatar
        listBean.nickname = data.data?.nickname
        listBean.sex = data.data?.sex!!
        listBean.content = data.data!!.content
        listBean.vip = data.data!!.vip
        listBean.real = data.data!!.real
        listBean.goddess = data.data!!.goddess
        listBean.createAt = data.data!!.createAt
        listBean.likeCount = data.data!!.likeCount
        listBean.activityId = data.data!!.activityId
        listBean.labelCode = data.data!!.labelName
        listBean.labelName = data.data!!.labelName
        listBean.userId = data.data!!.userId
        listBean.activityTime = data.data!!.activityTime
        listBean.dateRange = data.data!!.dateRange
        listBean.locationName = data.data!!.locationName
        listBean.activityType = data.data!!.activityType
        listBean.finish = data.data!!.isFinish
        listBean.applyCount = data.data!!.applyCount
        listBean.enableComment = data.data!!.enableComment
        listBean.signed = data.data!!.isSigned
        listBean.liked = data.data!!.isLiked
        val comments = data.data!!.comments
        // commentCount is taken from the size of the returned comment list, not from a separate
        // count field.
        listBean.commentCount = comments?.size!!
        listBean.images = data.data!!.images
        listBean.comments = arrayListOf()
        data.data!!.comments!!.forEach {
            val commentsBean = FmListEntity.DataBean.ListBean.CommentsBean()
            commentsBean.comment = it.comment
            commentsBean.username = it.username
            commentsBean.userId = it.userId
            commentsBean.toUserId = it.toUserId
            commentsBean.activityId = it.activityId
            commentsBean.activityType = it.activityType
            commentsBean.commentType = it.commentType
            commentsBean.commentUserId = it.commentUserId
            commentsBean.createAt = ""
            commentsBean.tousername = it.toUsername
            listBean.comments!!.add(commentsBean)
        }
        listBean.likes = arrayListOf()
        data.data!!.likes.forEach {
            val likesBean = FmListEntity.DataBean.ListBean.LikesBean()
            likesBean.avatar = it.avatar
            likesBean.userId = it.userId
            listBean.likes!!.add(likesBean)
        }
        listBean.hopeBeauNames = data.data!!.hopeBeauNames
        val item = DAPItem(listBean)
        item.isShowAllComment = true
        item.isPullBlackDeleteItem = false
        // The DAPItem is always row 0; any sign-up rows follow it in the order the response lists
        // them.
        val list: ArrayList<BaseRA.ItemBuilder> = BaseRA.createEmptyDataList()
        list.add(BaseRA.ItemBuilder.build(item))
        // Sign-ups are listed only when the logged-in user id stored under USER_ID_NORVEBEX equals
        // the author's userId: viewer 42 on a post by user 42 sees its signs, while viewer 7 sees
        // only the post.
        val loginUserId = SP.get().getInt("USER_ID_NORVEBEX")
        if (loginUserId == data.data?.userId) {
            val sList: ArrayList<BaseRA.ItemBuilder> = BaseRA.createEmptyDataList()
            val signsList = data.data?.signs!!
            signsList.forEach {
                val sItem = SignUpItem(it)
                sList.add(BaseRA.ItemBuilder.build(sItem))
            }
            list.addAll(sList)
        }
        // Replaces the whole list, so a refresh rebuilds every row rather than appending.
        mBaseRA?.setNewData(list)
    }


    // The layout must contain swipe_refresh_layout and recycler_view, which onCreate reaches
    // through the synthetic view imports.
    override fun createView(): Int {
        return R.layout.view_refresh_recyclerview
    }

    // One sign-up row, added only for the author; it reports view type 2 to the adapter and binds
    // avatar, image, name, time and three actions.
    class SignUpItem(data: EDAP.DataBean.SignsBean) : BaseRA.RdItemProvider<EDAP.DataBean.SignsBean>(data) {
        override fun getItemType(): Int {
            return 2
        }

        override fun getLayoutId(): Int {
            return R.layout.item_list_activity_sings
        }

        override fun bindViewData(viewHolder: BaseRA.ViewHold, data: EDAP.DataBean.SignsBean) {
            val view = viewHolder.itemView
            // Each lookup uses !!, so a row layout missing any of these ids throws during binding.
            val iHeadView = view.findViewById<ImageView>(R.id.item_activity_sings_head)!!
            val iImageView = view.findViewById<ImageView>(R.id.item_activity_sings_image)!!
            val iNameView = view.findViewById<TextView>(R.id.item_activity_sings_name)!!
            val iTimeView = view.findViewById<TextView>(R.id.item_activity_sings_time)!!
            val iChatView = view.findViewById<TextView>(R.id.item_activity_sings_chat)!!
            val iReportView = view.findViewById<TextView>(R.id.item_activity_sings_report)!!

            val context = view.context
            // loadRCImage may return null, in which case the ?. skips loading into the view.
            ImageHelper
                    .loadRCImage(context, data.avatar)
                    ?.into(iHeadView)
            ImageHelper
                    .loadRCImage(context, data.image)
                    ?.into(iImageView)
            iHeadView.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(view: View) {
                    UserDetailsActivity.open(view.context, data.user_id)
                }
            })
            iImageView.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(view: View) {
                    ImagePreviewActivity.open(view.context, data.image)
                }
            })
            iNameView.text = data.nickname
            iTimeView.text = data.createAt
            iChatView.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(view: View) {
                    // The chat opens a private conversation keyed by ryUserId rather than user_id,
                    // with the nickname as its title.
                    RongIM.getInstance().startConversation(view.context,
                            Conversation.ConversationType.PRIVATE,
                            data.ryUserId,
                            data.nickname)
                }
            })
            iReportView.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(view: View) {
                    // The cast relies on the row's context being an Activity; any other context
                    // throws here.
                    ReportUserActivity.open(view.context as Activity, data.user_id)
                }
            })
        }


    }
}
