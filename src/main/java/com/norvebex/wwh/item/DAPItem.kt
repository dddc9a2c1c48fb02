/*
 * Renders one feed row for a post or, when activityType is 0, a program, and handles that row's
 * like, comment, reply, sign-up, "more" menu and blocking actions. bindViewData first resets the
 * recycled views, then fills them from the ListBean and attaches click listeners. A click that
 * leads into a dialog, popup or sign-up flow first stores the row in mCurrentItemView and
 * mCurrentItemData; for sign-up and comment clicks the adapter's currentItemView is also set.
 * Every later step reads these fields, so they must be set before it runs. Network callbacks
 * change the ListBean in place, refresh the adapter and broadcast the change through
 * RequireActivity or RequireComment.
 */
package com.norvebex.wwh.item

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.norvebex.base.BaseRA
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.base.utils.ThreadUtil
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.activity.AuthenticationActivity
import com.norvebex.wwh.activity.DAPActivity
import com.norvebex.wwh.activity.DynamicActivity
import com.norvebex.wwh.activity.OpenVipActivity
import com.norvebex.wwh.activity.ProgramActivity
import com.norvebex.wwh.activity.ReportActivityActivity
import com.norvebex.wwh.activity.UserDetailsActivity
import com.norvebex.wwh.entity.ActivityCommentEntity
import com.norvebex.wwh.entity.FmListEntity
import com.norvebex.wwh.listener.RequireActivity
import com.norvebex.wwh.listener.RequireComment
import com.norvebex.wwh.widget.AutoNewLineLayout
import com.norvebex.wwh.widget.ImageNineView
import com.norvebex.wwh.widget.TextBgRound

import java.util.ArrayList

class DAPItem(data: FmListEntity.DataBean.ListBean) : BaseRA.RdItemProvider<FmListEntity.DataBean.ListBean>(data) {

    /**
     * Receives topic-chip taps from bindViewData; the id passed is always 0 and the name is the
     * row's labelName.
     */
    private var mClassClickListener: ClassClickListener? = null
    /**
     * When true, bindViewData renders every comment and omits the "更多评论" row; when false, at most
     * five comments are shown.
     */
    var isShowAllComment = false
    /**
     * Palette for the topic chip. bindViewData picks one of these four colors at random on every
     * bind, so a chip's color can change when the row is rebound.
     */
    val mClassColors: Array<Int> =
        arrayOf(R.color._FF98BB, R.color._97EDC7, R.color._4CB3FF, R.color._A087FF)
    /**
     * The row last acted on. The popups, dialogs and sign-up flow read these two fields rather
     * than taking parameters, so a click handler must assign them before opening any of them.
     */
    var mCurrentItemData: FmListEntity.DataBean.ListBean? = null
    var mCurrentItemView: BaseRA.ViewHold? = null
    private var mDialogUtil: DialogUtil? = null
    /**
     * Loading dialog that signProgram opens and signProgramRequest's callbacks dismiss; storing it
     * in a field lets the two steps share it across the background task.
     */
    var mQMUITipDialog: QMUITipDialog? = null

    /**
     * 拉黑后是否删除item数据
     * 默认删除
     */
    var isPullBlackDeleteItem = true

    /**
     * 评论后是否传递
     */
    var isCommentNotify = true

    /**
     * Needs mCurrentItemView to be set, which the sign-up click in bindViewData does before
     * checkComment(1). The loading dialog stays open while SignProgramTask runs on
     * ThreadUtil.POOL.
     */
    fun signProgram(imagePath: String) {
        mQMUITipDialog = TipDialogUtil.showLoading(mCurrentItemView!!.itemView.context, "报名中...")

        ThreadUtil.POOL.submit(SignProgramTask(this, imagePath))
    }

    /**
     * Takes its view from the adapter's currentItemView, which the sign-up click sets, and posts
     * the program's activityId together with the uploaded image URL.
     */
    fun signProgramRequest(imageUrl: String) {
        val currentItemView = mBaseRA!!.currentItemView
        ApiRequest.obtain(currentItemView!!.itemView)
            .postProgramSign(mCurrentItemData?.activityId.toString(), imageUrl)
            .execute(object : NetBack<Any?>() {
                // On success the row is marked signed and its applyCount goes up by one, for
                // example from 3 to 4. The list is then redrawn and the new state is broadcast so
                // other screens holding the same activity can update.
                override fun onSuccess(data: Any?, json: String?) {
                    mQMUITipDialog?.dismiss()
                    mCurrentItemData?.signed = true
                    if (mCurrentItemData != null) {
                        mCurrentItemData!!.applyCount = mCurrentItemData!!.applyCount + 1
                    }
                    mBaseRA?.notifyDataSetChanged()
                    // The sixth argument is the signed flag. Here it is true, whereas
                    // postActivityLike passes the row's current signed value in the same position.
                    RequireActivity.notifyData(
                        0,
                        mCurrentItemData!!.activityId,
                        mCurrentItemData!!.liked,
                        mCurrentItemData!!.likeCount,
                        mCurrentItemData!!.enableComment,
                        true,
                        0,
                        0
                    )
                }

                // Both outcomes dismiss the shared loading dialog. On failure only the exception
                // message is shown, and the row is left unchanged.
                override fun onError(response: Response<String>?, e: Exception?) {
                    mQMUITipDialog?.dismiss()
                    ToastUtils.showShort(e?.message)
                }
            })
    }

    /**
     * Callback for topic-chip taps; set it with setClassClickListener.
     */
    interface ClassClickListener {
        fun onClick(id: Int, className: String)
    }

    /**
     * The row is updated only after the server confirms the like, so a failed request leaves liked
     * and likeCount untouched.
     */
    private fun postActivityLike(viewHolder: BaseRA.ViewHold, itemData: FmListEntity.DataBean.ListBean) {
        ApiRequest.obtain(viewHolder.itemView.context)
            .postActivityLike(itemData.activityId.toString())
            .execute(object : NetBack<Any?>() {
                override fun onSuccess(data: Any?, json: String?) {
                    itemData.liked = true
                    itemData.likeCount++

                    if (itemData.likes == null) {
                        // A null likes list is replaced by an empty one so the current user's
                        // entry can be appended. bindViewData later dereferences likes with !!.
                        itemData.likes = ArrayList()
                    }
                    // Adds the current user's avatar, read under USER_IMAGE_NORVEBEX, to the likes
                    // list so the avatar row shows the new like without reloading.
                    val likesBean = FmListEntity.DataBean.ListBean.LikesBean()
                    likesBean.userId = SP.getUserId()
                    likesBean.avatar = SP.get().getString("USER_IMAGE_NORVEBEX")
                    itemData.likes!!.add(likesBean)


                    mBaseRA.notifyDataSetChanged()

                    // Broadcasts liked=true and the incremented count, keeping the row's
                    // enableComment and signed values as they are.
                    RequireActivity.notifyData(
                        0,
                        itemData.activityId,
                        true,
                        itemData.likeCount,
                        itemData.enableComment,
                        itemData.signed,
                        0,
                        0
                    )
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    ToastUtils.showShort(e?.message)
                }
            })
    }

    /**
     * Posts a top-level comment, with "0" as the third argument. On success the comment dialog
     * stored in mDialogUtil is hidden and the returned record is appended through
     * createCommentData.
     */
    fun comment(
        viewHolder: BaseRA.ViewHold,
        itemData: FmListEntity.DataBean.ListBean,
        conment: String
    ) {
        // The loading dialog is a local, so only this request's callbacks can dismiss it.
        val qmuiTipDialog = TipDialogUtil.showLoading(viewHolder.itemView.context, "发送中...")
        ApiRequest.obtain(viewHolder.itemView)
            .postActivityComment(itemData.activityId.toString(), conment, "0")
            .execute(object : NetBack<ActivityCommentEntity>() {
                override fun onSuccess(data: ActivityCommentEntity, json: String?) {
                    qmuiTipDialog?.dismiss()
                    mDialogUtil?.hide()

                    createCommentData(viewHolder, itemData, data)
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    qmuiTipDialog?.dismiss()
                    ToastUtils.showShort(e?.message)
                }
            })
    }

    /**
     * Turns the server's echo of a new comment or reply into a CommentsBean and appends it to the
     * row. The response must carry a document with activity_id, because the !! on that field
     * throws otherwise.
     */
    fun createCommentData(viewHolder: BaseRA.ViewHold,
                          itemData: FmListEntity.DataBean.ListBean,
                          data: ActivityCommentEntity) {
        val document = data.data?.document

        val commentsBean = FmListEntity.DataBean.ListBean.CommentsBean()
        commentsBean.activityId = document?.activity_id!!
        commentsBean.activityType = document?.activity_type
        commentsBean.toUserId = document?.to_user_id
        commentsBean.commentType = document?.comment_type
        commentsBean.commentUserId = document?.comment_user_id
        commentsBean.comment = document?.comment
        commentsBean.createAt = document?.create_at
        commentsBean.username = document?.username
        commentsBean.tousername = document?.toUsername
        commentsBean.userId = document?.user_id
        // If comments is null a new list is created before the comment is added.
        if (itemData.comments == null) {
            itemData.comments = ArrayList()
        }
        itemData.comments?.add(commentsBean)
        // commentCount is kept in step with the list because bindViewData uses the count to decide
        // on the layout and on showing "更多评论".
        itemData.commentCount += 1

        // Redraws only this row, using the position the holder has at the time the response
        // arrives.
        mBaseRA.notifyItemChanged(viewHolder.adapterPosition)

        // When isCommentNotify is set, the new comment goes into RequireComment.notifyData as a
        // one-element list. This call is made only when the row's context is not
        // UserDetailsActivity, DynamicActivity or ProgramActivity.
        if (isCommentNotify) {
            val comments = arrayListOf<FmListEntity.DataBean.ListBean.CommentsBean>()
            comments.add(commentsBean)
            if (viewHolder.itemView.context is UserDetailsActivity) {

            } else if (viewHolder.itemView.context is DynamicActivity) {

            } else if (viewHolder.itemView.context is ProgramActivity) {

            } else {
                RequireComment.notifyData(itemData.activityId, comments)
            }
        }
    }

    /**
     * Same flow as comment, but it posts a reply addressed to toUserId. The result goes through
     * the same createCommentData, so replies are appended to the same comments list.
     */
    fun commentReply(
        viewHolder: BaseRA.ViewHold,
        itemData: FmListEntity.DataBean.ListBean,
        conment: String,
        toUserId: String
    ) {
        val qmuiTipDialog = TipDialogUtil.showLoading(viewHolder.itemView.context, "发送中...")
        ApiRequest.obtain(viewHolder.itemView)
            .postActivityCommentReply(itemData.activityId.toString(), conment, toUserId)
            .execute(object : NetBack<ActivityCommentEntity>() {
                override fun onSuccess(data: ActivityCommentEntity, json: String?) {
                    qmuiTipDialog?.dismiss()
                    mDialogUtil?.hide()

                    createCommentData(viewHolder, itemData, data)
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    qmuiTipDialog?.dismiss()
                    ToastUtils.showShort(e?.message)
                }
            })
    }


    /**
     * Exposes the comment dialog. The success callbacks of comment and commentReply hide whatever
     * dialog is stored here.
     */
    fun getMDialogUtil(): DialogUtil? {
        return mDialogUtil
    }

    /**
     * Replacing the stored dialog changes which dialog those callbacks hide.
     */
    fun setMDialogUtil(mDialogUtil: DialogUtil?) {
        this.mDialogUtil = mDialogUtil
    }

    /**
     * 评论 ，回复
     */
    fun showCommentView(
        viewHolder: BaseRA.ViewHold,
        itemData: FmListEntity.DataBean.ListBean,
        type: String = "0", // 0 评论，其他为回复
        commentItem: FmListEntity.DataBean.ListBean.CommentsBean? = null
    ) {

        /**
         * 自己不能评论自己
         */
        if (SP.get()
                .getInt("USER_ID_NORVEBEX") == itemData.userId && type == "0"
        ) {
            // The self-check applies only to top-level comments (type "0"). A reply, or any other
            // type, passes through even when the current user owns the post.
            ToastUtils.showShort("不能评论自己哦")
            return
        }


        // The new dialog replaces mDialogUtil, so a later success callback hides this dialog. The
        // row's context must be an Activity for the cast to succeed.
        mDialogUtil = DialogUtil.obtain(
            viewHolder.itemView.context as Activity,
            R.layout.view_comment
        )
            .show()
        val view: View? = mDialogUtil?.view
        val ivCommentCancel = view?.findViewById<TextView>(R.id.comment_cancel)
        val tvReleaseComment = view?.findViewById<TextView>(R.id.tv_release_comment)
        val etReleaseCommentContent =
            view?.findViewById<EditText>(R.id.et_release_comment_content)

        // A reply's hint names the user being answered, for example "回复Tom：". A top-level comment
        // instead gets a notice that only the publisher will see it.
        if (type != "0") {
            // 回复
            etReleaseCommentContent?.hint = "回复${commentItem?.username}："
        } else {
            // 评论
            etReleaseCommentContent?.hint = "只有发布者能看见你的评论"
        }

        // Cancel hides the keyboard before the dialog so the soft input does not stay open after
        // the dialog is gone.
        ivCommentCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                KeyboardUtils.hideSoftInput(etReleaseCommentContent as View)
                mDialogUtil?.hide()
            }
        })

        // Opens the keyboard immediately. The !! requires view_comment to contain
        // et_release_comment_content.
        KeyboardUtils.showSoftInput(etReleaseCommentContent!!)

        // The send button gets the edit text, the type, the row and the optional comment being
        // answered.
        tvReleaseComment?.setOnClickListener(
            CommentSendClickListener(
                this,
                etReleaseCommentContent,
                type,
                viewHolder,
                itemData,
                commentItem
            )
        )
    }

    /**
     * Builds one line of the comment list. With isOnlyCreate true it returns only the styled,
     * empty TextView, which bindViewData turns into the "更多评论" row.
     */
    fun createCommentTextView(
        viewHolder: BaseRA.ViewHold,
        itemData: FmListEntity.DataBean.ListBean,
        commentsItem: FmListEntity.DataBean.ListBean.CommentsBean?,
        isOnlyCreate: Boolean = false
    ): TextView {
        val textView = TextView(viewHolder.itemView.context)
        textView.setTextColor(ColorUtils.getColor(R.color.app_san))
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            viewHolder.itemView.context.resources.getDimension(R.dimen.x24)
        )
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Every line except the one at index 0 gets a top margin of x13, and so does the
        // isOnlyCreate row, so the first comment sits flush against the top. The !! requires the
        // row's comments list to be non-null.
        if (itemData.comments?.indexOf(commentsItem)!! > 0 || isOnlyCreate) {
            params.setMargins(
                0,
                viewHolder.itemView.context.resources.getDimension(R.dimen.x13).toInt(),
                0,
                0
            )
        }
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.layoutParams = params

        if (isOnlyCreate) {
            return textView
        }

        // commentType 1 is rendered as "username回复tousername：comment"; any other value is rendered
        // as "username：comment".
        if (commentsItem?.commentType == 1) {
            // 回复
            val s = "${commentsItem?.username}回复${commentsItem?.tousername}：${commentsItem?.comment}"

            val spannableString = SpannableString(s)

            // For username "Tom" and tousername "Ann" the text is "Tom回复Ann：…". The first span
            // covers characters 0 to 3, and the second covers 5 to 8, because "Tom回复" is 5
            // characters long.
            spannableString.setSpan(
                CommentUserSpan(commentsItem),
                0, commentsItem?.username!!.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ToUserSpan(commentsItem),
                "${commentsItem?.username}回复".length,
                "${commentsItem?.username}回复${commentsItem?.tousername}".length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            textView.append(spannableString)
        } else {
            // 评论
            val s = "${commentsItem?.username}：${commentsItem?.comment}"

            val spannableString = SpannableString(s)

            // For "Tom：hi", CommentUserIdSpan covers the name (0 to 3), and the anonymous span
            // below covers the comment text from 4 onward.
            spannableString.setSpan(
                CommentUserIdSpan(commentsItem),
                0, commentsItem?.username!!.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Tapping the comment text opens a reply dialog with type "1" aimed at this commenter,
            // unless the commenter is the current user, read under USER_ID_NORVEBEX, in which case
            // nothing happens.
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (SP.get()
                            .getInt("USER_ID_NORVEBEX") == commentsItem?.userId
                    ) {
                        return
                    }
                    showCommentView(viewHolder, itemData, "1", commentsItem)
                }

                // Keeps the clickable text in the normal comment color without an underline, so it
                // looks like plain text.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ColorUtils.getColor(R.color.app_san)
                    ds.setUnderlineText(false)
                }
            },
                "${commentsItem?.username}：".length,
                "${commentsItem?.username}：${commentsItem?.comment}".length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            textView.append(spannableString)
        }
        // Highlight color 0 is fully transparent, so tapping a span leaves no highlight
        // background.
        textView.setHighlightColor(0)
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it none of the
        // spans in this line would react.
        textView.movementMethod = LinkMovementMethod.getInstance()

        return textView
    }


    /**
     * Every row rendered by this provider is inflated from item_dap.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_dap
    }

    /**
     * View type 1 is reported for every instance.
     */
    override fun getItemType(): Int {
        return 1
    }

    fun setClassClickListener(classClickListener: ClassClickListener) {
        mClassClickListener = classClickListener
    }

    /**
     * Blocks the author of mCurrentItemData, so that field and mCurrentItemView must be set, which
     * the "more" click does.
     */
    private fun requestPullBack() {
        val qmuiTipDialog = TipDialogUtil.showLoading(mCurrentItemView?.itemView?.context!!, "拉黑中...")
        ApiRequest.obtain(mCurrentItemView?.itemView)
            .postBlackUser(mCurrentItemData?.userId.toString())
            .execute(object : NetBack<Any?>() {
                override fun onSuccess(data: Any?, json: String?) {
                    qmuiTipDialog?.dismiss()

                    // When isPullBlackDeleteItem is false, the block succeeds but the list is left
                    // as it is.
                    if (!isPullBlackDeleteItem) {
                        return
                    }

                    // Collects every row by the blocked author. For example, with five rows of
                    // which two belong to user 42, both are removed and three remain. Each entry's
                    // provider data is cast to ListBean, so every row in the adapter must carry
                    // that type.
                    val datas = ArrayList<BaseRA.ItemBuilder>()

                    for (bean in mBaseRA.data) {
                        val userId = (bean.itemProvider.data as FmListEntity.DataBean.ListBean).userId
                        if (mCurrentItemData != null && userId == mCurrentItemData?.userId) {
                            datas.add(bean)
                        }
                    }

                    // Rows are gathered first and removed afterwards, because removing from
                    // mBaseRA.data while iterating over it would throw
                    // ConcurrentModificationException.
                    mBaseRA.data.removeAll(datas)

                    mBaseRA.notifyDataSetChanged()
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    qmuiTipDialog?.dismiss()
                    ToastUtils.showShort(e?.message)
                }
            })
    }

    /**
     * Confirmation step before blocking. OK hides the dialog and then starts the request; close is
     * handled by BlackDialogDismissListener.
     */
    private fun showBlackDialog() {
        val dialogUtil = DialogUtil.obtain(
            mCurrentItemView!!.itemView.context as Activity,
            R.layout.view_blacklist
        )
        val view: View? = dialogUtil.view
        val ivClose = view?.findViewById<ImageView>(R.id.blacklist_close)
        val tvOk = view?.findViewById<TextView>(R.id.blacklist_ok)


        tvOk?.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View) {
                    dialogUtil.hide()
                    requestPullBack()
                }
            })
        ivClose?.setOnClickListener(BlackDialogDismissListener(dialogUtil))
        dialogUtil.show()
    }

    /**
     * Popup for the post's owner, anchored at ll_more with size x300 × x76. Its two actions go to
     * CommentSwitchClickListener and DeleteTrendsClickListener along with the popup.
     */
    private fun showSelfMoreView() {
        val view = View.inflate(mCurrentItemView?.itemView?.context, R.layout.view_fm_item_more_self, null)
        val tvForbidComment = view.findViewById<TextView>(R.id.tv_forbid_comment)!!
        val tvDeleteTrends = view.findViewById<TextView>(R.id.tv_delete_trends)!!

        // enableComment 1 means comments are closed, matching the check in the comment click, so
        // the label offers "允许评论". Any other value offers "禁止评论".
        if (mCurrentItemData != null && mCurrentItemData?.enableComment == 1) {
            // 禁止评论
            tvForbidComment.text = "允许评论"
        } else {
            //允许评论
            tvForbidComment.text = "禁止评论"
        }
        // activityType 0 is a program, so the label reads "删除节目"; every other type reads "删除动态".
        if (mCurrentItemData != null && mCurrentItemData?.activityType == 0) {
            tvDeleteTrends.text = "删除节目"
        } else {
            tvDeleteTrends.text = "删除动态"
        }

        val popup = QMUIPopups.popup(
            mCurrentItemView?.itemView?.context,
            mCurrentItemView?.itemView?.context?.resources?.getDimension(R.dimen.x300)!!.toInt(),
            mCurrentItemView?.itemView?.context?.resources?.getDimension(R.dimen.x76)!!.toInt()
        )
            .preferredDirection(0)
            .view(view)
            .edgeProtection(QMUIDisplayHelper.dp2px(mCurrentItemView?.itemView?.context, 20))
            .offsetX(QMUIDisplayHelper.dp2px(mCurrentItemView?.itemView?.context, 20))
            .offsetYIfBottom(QMUIDisplayHelper.dp2px(mCurrentItemView?.itemView?.context, 5))
            .shadow(true)
            .arrow(true)
            .animStyle(3)
            .show(mCurrentItemView?.itemView?.findViewById<View>(R.id.ll_more)!!)

        tvForbidComment.setOnClickListener(CommentSwitchClickListener(this, popup))
        tvDeleteTrends.setOnClickListener(DeleteTrendsClickListener(this, popup, tvDeleteTrends))
    }

    /**
     * Popup for posts by other users, anchored at ll_more with size x264 × x76, offering block and
     * report.
     */
    fun showOtherMoreView() {
        val view = View.inflate(mCurrentItemView?.itemView?.context, R.layout.view_fm_item_more, null)
        val tvPullBlack = view.findViewById<TextView>(R.id.tv_pull_black)!!
        val tvReport = view.findViewById<TextView>(R.id.tv_report)!!
        val popup = QMUIPopups.popup(
            mCurrentItemView?.itemView?.context,
            mCurrentItemView?.itemView?.context?.resources?.getDimension(R.dimen.x264)!!.toInt(),
            mCurrentItemView?.itemView?.context?.resources?.getDimension(R.dimen.x76)!!.toInt()
        )
            .preferredDirection(0)
            .view(view)
            .edgeProtection(QMUIDisplayHelper.dp2px(mCurrentItemView?.itemView?.context, 20))
            .offsetX(QMUIDisplayHelper.dp2px(mCurrentItemView?.itemView?.context, 20))
            .offsetYIfBottom(QMUIDisplayHelper.dp2px(mCurrentItemView?.itemView?.context, 5))
            .shadow(true)
            .arrow(true)
            .animStyle(3)
            .show(mCurrentItemView?.itemView?.findViewById<View>(R.id.ll_more)!!)
        // OnDelayClickListener wraps both actions. Blocking closes the popup before showing the
        // confirmation dialog.
        tvPullBlack.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                popup.dismiss()
                showBlackDialog()
            }
        })
        tvReport.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                // Opens the report screen for this activity, so mCurrentItemData must already be
                // set by the "more" click.
                ReportActivityActivity.open(view.context as Activity, mCurrentItemData!!.activityId)
                popup.dismiss()
            }
        })
    }

    /**
     * 开通/续费会员
     */
    private fun showBecomeVipDialog(txt: String) {
        // Shown for sex value 1 without IS_VIP 1. txt explains what membership unlocks, and
        // show(true) displays the dialog.
        val dialogUtil =
            DialogUtil.obtain(
                mCurrentItemView?.itemView?.context as Activity,
                R.layout.view_become_vip_dialog
            ).show(true)
        val view = dialogUtil.view
        val tvContent = view?.findViewById<TextView>(R.id.tv_content)
        val tvVip = view?.findViewById<TextView>(R.id.tv_vip)

        tvContent?.text = txt

        // The button is relabelled only for IS_VIP 2 ("去续费") and 0 ("开通会员"). For any other value
        // it keeps the layout's own text.
        when (SP.get().getInt("IS_VIP")) {
            2 -> {
                // 过期的
                tvVip?.text = "去续费"
            }
            0 -> {
                // 从未开通的
                tvVip?.text = "开通会员"
            }
        }

        view?.findViewById<ImageView>(R.id.iv_close)
            ?.setOnClickListener(BecomeVipDismissListener(dialogUtil))
        // Hides the dialog with -1 and then opens OpenVipActivity from the stored row's Activity
        // context.
        tvVip?.setOnClickListener {
            dialogUtil.hide(-1)
            OpenVipActivity.open(mCurrentItemView?.itemView?.context as Activity)
        }
    }

    /**
     * 去认证
     */
    private fun showRealAuthDialog() {
        // Reuses the membership dialog layout but restyles the button with the zhu10 background
        // and white text, and changes the message to the verification prompt.
        val dialogUtil =
            DialogUtil.obtain(
                mCurrentItemView?.itemView?.context as Activity,
                R.layout.view_become_vip_dialog
            ).show(true)
        val view = dialogUtil.view
        view?.findViewById<ImageView>(R.id.iv_close)
            ?.setOnClickListener(RealAuthDismissListener(dialogUtil))
        val tvContent = view?.findViewById<TextView>(R.id.tv_content)
        tvContent?.text = "通过真人认证后即可评论或免费报名哦"
        val tvVip = view?.findViewById<TextView>(R.id.tv_vip)
        tvVip?.setBackgroundResource(R.drawable.zhu10)
        tvVip?.setTextColor(
            ContextCompat.getColor(
                mCurrentItemView?.itemView?.context as Activity, R.color.colors_app_white
            )
        )
        tvVip?.text = "马上认证"
        // Leads to AuthenticationActivity, using the same hide(-1) step as the membership dialog.
        tvVip?.setOnClickListener {
            dialogUtil.hide(-1)
            AuthenticationActivity.open(mCurrentItemView?.itemView?.context as Activity)
        }
    }

    /**
     * Asks for confirmation before opening the image picker. The !! requires mCurrentItemView to
     * be set, which the sign-up click does first.
     */
    fun signProgrem() {
        AlertDialog.Builder(mCurrentItemView?.itemView?.context!!)
            .setMessage("需选择一张照片进行报名")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    PictureUtil.selectImage(mCurrentItemView?.itemView?.context!!, 1)
                }
            })
            .show()
    }

    /**
     * 0 评论 1 报名
     */
    private fun checkComment(type: Int = 0) {
        // Gate for commenting (type 0) or signing up (any other value). For sex value 1 it checks
        // IS_VIP; for any other sex value it checks IS_GODDESS or IS_REAL, and a 1 in either is
        // enough.
        if (SP.get().getInt("USER_SEX_NORVEBEX", 0) == 1) {
            // 男士
            if (SP.get().getInt("IS_VIP", 0) == 1) {
                // 有会员
                if (type == 0) {
                    // Both branches that pass the gate open a top-level comment dialog for the
                    // stored row, or start the photo-based sign-up.
                    showCommentView(mCurrentItemView!!, mCurrentItemData!!)
                } else {
                    // 报名
                    signProgrem()
                }
            } else {
                // 没有会员
                if (type == 0) {
                    // Without IS_VIP 1, only the values 0 and 2 show a dialog. For example, IS_VIP
                    // 3 gives no feedback and no action.
                    when (SP.get().getInt("IS_VIP")) {
                        0 -> {
                            // 未开通过
                            showBecomeVipDialog("开通会员即可评论")
                        }
                        2 -> {
                            // 过期了
                            showBecomeVipDialog("你的会员已过期，续费即可进行评论")
                        }
                    }
                } else {
                    when (SP.get().getInt("IS_VIP")) {
                        0 -> {
                            // 未开通过
                            showBecomeVipDialog("开通会员即可报名")
                        }
                        2 -> {
                            // 过期了
                            showBecomeVipDialog("你的会员已过期，续费即可进行报名")
                        }
                    }
                }
            }
        } else {
            // 女士
            if (SP.get().getInt("IS_GODDESS", 0) == 1 || SP.get()
                    .getInt("IS_REAL", 0) == 1
            ) {

                // 认证了
                if (type == 0) {
                    showCommentView(mCurrentItemView!!, mCurrentItemData!!)
                } else {
                    // 报名
                    signProgrem()
                }
            } else {
                // A sex value other than 1 without verification always gets the verification
                // prompt, whichever action was requested.
                showRealAuthDialog()
            }
        }
    }

    /**
     * Fills the row and attaches every listener. The holder may be recycled, so all state that
     * later branches change conditionally is reset at the top.
     */
    override fun bindViewData(viewHolder: BaseRA.ViewHold, data: FmListEntity.DataBean.ListBean) {
        val itemView = viewHolder.itemView

        val civAvatar = itemView.findViewById<ImageView>(R.id.iv_avatar)!!
        val ivSex = itemView.findViewById<ImageView>(R.id.iv_sex)!!
        val tvTeacherName = itemView.findViewById<TextView>(R.id.tv_name)!!
        val tvCity = itemView.findViewById<TextView>(R.id.tv_city)!!
        val ivVip = itemView.findViewById<ImageView>(R.id.iv_vip)!!
        val tvUpdateTime = itemView.findViewById<TextView>(R.id.tv_update_time)!!

        val tvContent = itemView.findViewById<TextView>(R.id.tv_content)!!

        val tvTime = itemView.findViewById<TextView>(R.id.tv_time)!!
        val tvAddress = itemView.findViewById<TextView>(R.id.tv_address)!!
        val tvHope = itemView.findViewById<TextView>(R.id.tv_hope)!!

        val tvClass = itemView.findViewById<TextBgRound>(R.id.tv_class)!!

        val llProgram = itemView.findViewById<LinearLayout>(R.id.ll_program)!!

        val imageNineView = itemView.findViewById<ImageNineView>(R.id.image_nine_view)!!

        val llLike = itemView.findViewById<LinearLayout>(R.id.ll_like)!!
        val tvLike = itemView.findViewById<TextView>(R.id.tv_like)!!
        val ivLike = itemView.findViewById<ImageView>(R.id.iv_like)!!

        val llComment = itemView.findViewById<LinearLayout>(R.id.ll_comment)!!
        val tvComment = itemView.findViewById<TextView>(R.id.tv_comment)!!
        val ivComment = itemView.findViewById<ImageView>(R.id.iv_comment)!!

        val llSignUp = itemView.findViewById<LinearLayout>(R.id.ll_sign_up)!!
        val tvSignUp = itemView.findViewById<TextView>(R.id.tv_sign_up)!!
        val ivSignUp = itemView.findViewById<ImageView>(R.id.iv_sign_up)!!

        val llOverSignUp = itemView.findViewById<LinearLayout>(R.id.ll_over_sign_up)!!
        val tvOverSignUp = itemView.findViewById<TextView>(R.id.tv_over_sign_up)!!
        val ivOverSignUp = itemView.findViewById<ImageView>(R.id.iv_over_sign_up)!!

        val llMore = itemView.findViewById<LinearLayout>(R.id.ll_more)!!
        val tvMore = itemView.findViewById<TextView>(R.id.tv_more)
        val ivMore = itemView.findViewById<ImageView>(R.id.iv_more)

        val divider4 = itemView.findViewById<View>(R.id.divider4)!!
        val llLikeUser = itemView.findViewById<LinearLayout>(R.id.ll_like_user)!!
        val llCommentContent = itemView.findViewById<LinearLayout>(R.id.ll_comment_content)!!
        val llInteraction = itemView.findViewById<LinearLayout>(R.id.ll_interaction)!!
        val llCommentParent = itemView.findViewById<LinearLayout>(R.id.ll_comment_parent)!!

        val ivUser = itemView.findViewById<AutoNewLineLayout>(R.id.iv_user)!!

        // 重置状态
        llSignUp.visibility = View.INVISIBLE
        // These defaults are the "nothing special" state. Each later if only moves away from them,
        // so skipping this reset would carry a previous row's visibility, icons and texts into
        // this one.
        llOverSignUp.visibility = View.INVISIBLE
        ivVip.visibility = View.VISIBLE
        llInteraction.visibility = View.VISIBLE
        divider4.visibility = View.VISIBLE
        llLikeUser.visibility = View.VISIBLE
        llCommentContent.visibility = View.VISIBLE

        ivLike.setImageResource(R.drawable.fm_item_like)
        tvLike.setTextColor(ColorUtils.getColor(R.color.app_c))
        tvLike.text = "点赞"

        ivComment.setImageResource(R.drawable.fm_item_comment)
        tvComment.setTextColor(ColorUtils.getColor(R.color.app_c))
        tvComment.text = "评论"

        ivSignUp.setImageResource(R.drawable.fm_item_no_sign_up)
        tvSignUp.setTextColor(ColorUtils.getColor(R.color.app_c))
        tvSignUp.text = "报名"

        tvOverSignUp.setTextColor(ColorUtils.getColor(R.color._FB7071))
        tvOverSignUp.text = "结束报名"

        // A null avatar skips loading, and the view keeps whatever image the holder last showed.
        if (data.avatar != null) {
            ImageHelper.loadRCImage(itemView.context, data.avatar!!)?.into(civAvatar)
        }
        civAvatar.setOnClickListener(UserDetailsClickListener(data))
        tvTeacherName.text = data.nickname
        tvUpdateTime.text = data.createAt
        tvCity.text = data.positionCity

        // The badge starts hidden and is shown only for vip 1 on sex 1 rows. On other rows it
        // shows for goddess 1, which wins over real 1.
        ivVip.visibility = View.GONE
        if (data.sex == 1) {
            // 男性
            ivSex.setImageResource(R.drawable.fm_item_boy)
            if (data.vip == 1) {
                ivVip.visibility = View.VISIBLE
                ivVip.setImageResource(R.mipmap.vip)
            }
        } else {
            // 女性
            ivSex.setImageResource(R.drawable.fm_item_girl)
            if (data.goddess == 1) {
                ivVip.visibility = View.VISIBLE
                ivVip.setImageResource(R.mipmap.nvshen)
            } else if (data.real == 1) {
                ivVip.visibility = View.VISIBLE
                ivVip.setImageResource(R.mipmap.zhenren)
            }
        }

        // 九宫格图片

        if (data.images != null && !data.images!!.isEmpty()) {
            imageNineView.visibility = View.VISIBLE
            imageNineView.setData(ArrayList<String?>(data.images!!))
        } else {
            imageNineView.visibility = View.GONE
        }

        // 文本
        if (TextUtils.isEmpty(data.content)) {
            tvContent.visibility = View.GONE
        } else {
            tvContent.visibility = View.VISIBLE
            tvContent.text = data.content
        }

        // 节目
        when (data.activityType) {
            // Only activityType 0 shows the program block and the sign-up controls. A viewer who
            // does not own the post gets the sign-up button; the owner gets the "end sign-up"
            // button instead.
            0 -> {
                // 节目
                llProgram.visibility = View.VISIBLE
                if (SP.get()
                        .getInt("USER_ID_NORVEBEX") !=
                    data.userId
                ) {
                    // 不是自己
                    llSignUp.visibility = View.VISIBLE
                } else {
                    // 是自己
                    llOverSignUp.visibility = View.VISIBLE
                    llOverSignUp.setOnClickListener(EndSignupClickListener(this, data))

                    // Inside DAPActivity the owner sees no sign-up button. On other screens it
                    // becomes "查看报名", which opens DAPActivity through the sign-up click.
                    if (itemView.context is DAPActivity) {
                        llSignUp.visibility = View.INVISIBLE
                    } else {
                        llSignUp.visibility = View.VISIBLE
                        tvSignUp.text = "查看报名"
                        tvSignUp.setTextColor(ColorUtils.getColor(R.color._8EEBDB))
                        ivSignUp.setImageResource(R.drawable.fm_item_sign_up)
                    }
                }

                tvAddress.text = data.locationName
                tvTime.text = data.activityTime

                if (data.hopeBeauNames != null) {
                    var hope = ""
                    // Joins the names with "/". For example, ["A","B"] first builds "/A/B", and
                    // substring(1) gives "A/B". An empty list leaves hope as "".
                    for (i in 0 until data.hopeBeauNames!!.size) {
                        hope += "/" + data.hopeBeauNames!!.get(i)
                    }
                    if(!TextUtils.isEmpty(hope)){
                        hope = hope.substring(1, hope.length)
                    }
                    tvHope.text = hope
                }

            }
            else -> {
                // 普通的
                llProgram.visibility = View.GONE
            }
        }

        // 主题
        if (TextUtils.isEmpty(data.labelName)) {
            tvClass.visibility = View.GONE
        } else {
            tvClass.visibility = View.VISIBLE
            tvClass.text = "# ${data.labelName} >"
            tvClass.setRound(itemView.resources.getDimension(R.dimen.x8))
            // Picks one of the four palette colors at random on each bind.
            tvClass.setBgColor(ColorUtils.getColor(mClassColors[(0..3).random()]))

            tvClass.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(view: View) {
                    mClassClickListener?.onClick(0, data.labelName!!)
                }
            })
        }

        // A liked row switches to the filled icon and pink text. The text itself stays "点赞" unless
        // the interaction block below replaces it with the count.
        if (data.liked) {
            ivLike.setImageResource(R.drawable.fm_item_liked)
            tvLike.setTextColor(ColorUtils.getColor(R.color._FF92AE))
        }

        // isFinish 1 shows the closed state "已结束"; any other value restores "结束报名".
        if (data.isFinish == 1) {
            ivOverSignUp.setImageResource(R.drawable.fm_item_over_sign_up_yes)
            tvOverSignUp.setTextColor(ColorUtils.getColor(R.color.app_c))
            tvOverSignUp.text = "已结束"
        } else {
            ivOverSignUp.setImageResource(R.drawable.fm_item_over_sign_up)
            tvOverSignUp.setTextColor(ColorUtils.getColor(R.color._FB7071))
            tvOverSignUp.text = "结束报名"
        }

        // 已对该条动态进行评论过了
        if (!(data.comments != null && !data.comments!!.isEmpty() && SP.getUserId() != data.userId)) {
            // 自己的动态或没有评论
        } else {
            // 不是自己的动态且有评论
            ivComment.setImageResource(R.drawable.fm_item_commented)
            // Reached only when the row has comments and its author is not the current user
            // according to SP.getUserId(). In that case the comment button shows "已评论".
            tvComment.setText("已评论")
            tvComment.setTextColor(ColorUtils.getColor(R.color._48B5FF))
        }

        // 禁止评论
        if (data.enableComment == 1) {
            // A closed comment section overrides the label set above but keeps whatever icon was
            // chosen.
            tvComment.setText("评论关闭")
        }


        // 已报名
        if (data.signed) {
            ivSignUp.setImageResource(R.drawable.fm_item_sign_up)
            tvSignUp.setText("已报名")
            tvSignUp.setTextColor(ColorUtils.getColor(R.color._8EEBDB))
        }

        // A second like is refused locally, with no request made.
        llLike.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                if (data.liked) {
                    ToastUtils.showShort("你已经点赞过啦~")
                } else {
                    postActivityLike(viewHolder, data)
                }
            }
        })

        // Stores this row as the current one and then opens the owner menu or the other-user menu,
        // depending on whether the author matches USER_ID_NORVEBEX.
        llMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@DAPItem.mCurrentItemView = viewHolder
                this@DAPItem.mCurrentItemData = data

                if (SP.get().getInt("USER_ID_NORVEBEX") == data.userId) {
                    // 自己
                    this@DAPItem.showSelfMoreView();
                } else {
                    this@DAPItem.showOtherMoreView();
                }
            }
        })

        llSignUp.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                // The owner goes straight to DAPActivity with mode 1. Anyone else faces, in order,
                // a same-sex refusal, an already-signed refusal, and finally the checkComment(1)
                // gate.
                if (SP.getUserId() == data.userId) {
                    // 是自己的
                    DAPActivity.open(view.context as Activity, data.activityId, 1, data.userId)
                } else {
                    // 别人的
                    if (SP.get()
                            .getInt("USER_SEX_NORVEBEX") == data.sex
                    ) {
                        if (data.sex == 1) {
                            ToastUtils.showShort("男士无法报名或查看其它男士节目")
                        } else {
                            ToastUtils.showShort("女士无法报名或查看其它女士节目")
                        }
                        return
                    }
                    if (data.signed) {
                        // 你也报过名了
                        ToastUtils.showShort("你已经报名过啦~")
                    } else {
                        // 未报名 去报名
                        mCurrentItemView = viewHolder
                        // mBaseRA.currentItemView is what signProgramRequest later reads, so it
                        // must be set here before the sign-up flow starts.
                        mCurrentItemData = data
                        /**
                         * 设置当前操作条目
                         */
                        mBaseRA.currentItemView = mCurrentItemView

                        checkComment(1)
                    }
                }
            }
        })

        val imageBeans = ArrayList<String>()
        // Both likes and every avatar in it must be non-null, since each !! throws otherwise.
        for (bean in data.likes!!) {
            imageBeans.add(bean?.avatar!!)
        }

        ivUser.setData(imageBeans)
        ivUser.setImageClickListener(LikesImageClickListener(data, civAvatar))

        // 没有点赞 没有评论
        if (data.likeCount == 0 && data.commentCount == 0) {
            // With no likes and no comments the whole interaction block is hidden.
            llInteraction.visibility = View.GONE
        } else if (data.likeCount != 0 && data.commentCount != 0) {
            // 有点赞 有评论

            // 评论内容
            llCommentParent.removeAllViews()
            // The like-avatar row stays visible only for the owner. The first five comments are at
            // indices 0 to 4; for example, with 8 comments and isShowAllComment false, five lines
            // are added and then "更多评论".
            if (data.userId != SP.get().getInt("USER_ID_NORVEBEX", 0)) {
                llLikeUser.visibility = View.GONE
            }
            for (bean in data.comments!!) {
                // indexOf finds a bean's first equal occurrence, and the loop stops at the first
                // bean whose index is past 4.
                if (data.comments?.indexOf(bean)!! <= 4 || isShowAllComment) {
                    llCommentParent.addView(createCommentTextView(viewHolder, data, bean))
                } else {
                    break
                }
            }

            if (data.commentCount > 5 && !isShowAllComment) {
                val textView = createCommentTextView(viewHolder, data, null, true)
                textView.setTextColor(ColorUtils.getColor(R.color._48B5FF))
                textView.setTypeface(Typeface.DEFAULT_BOLD)
                textView.text = "更多评论"
                textView.setOnClickListener(MoreClickListener)
                llCommentParent.addView(textView)
            }

            // 点赞
            tvLike.text = data.likeCount.toString()
        } else {
            // Reached when exactly one of likeCount and commentCount is zero, so the divider
            // between the two sections is not needed.
            divider4.visibility = View.GONE
            if (data.likeCount == 0) {
                llLikeUser.visibility = View.GONE

            } else {
                //  没有评论
                tvLike.text = data.likeCount.toString()
                llCommentContent.visibility = View.GONE
            }

            // With comments but no likes, the list is rebuilt with the same five-line limit and
            // "更多评论" rule as above.
            if (data.commentCount != 0) {
                //  有评论
                llLikeUser.visibility = View.GONE
                // 评论内容
                llCommentParent.removeAllViews()
                for (bean in data.comments!!) {
                    if (data.comments?.indexOf(bean)!! <= 4 || isShowAllComment) {
                        llCommentParent.addView(createCommentTextView(viewHolder, data, bean))
                    } else {
                        break
                    }
                }

                if (data.commentCount > 5 && !isShowAllComment) {
                    val textView = createCommentTextView(viewHolder, data, null, true)
                    textView.setTextColor(ColorUtils.getColor(R.color._48B5FF))
                    textView.setTypeface(Typeface.DEFAULT_BOLD)
                    textView.text = "更多评论"
                    textView.setOnClickListener(MoreClickListener)
                    llCommentParent.addView(textView)
                }

            } else {
                // 没有评论
                llCommentContent.visibility = View.GONE
            }
        }
        // Final override for posts by other users: with no comments the block is hidden entirely;
        // otherwise the divider and like avatars are hidden. The like-avatar row can therefore
        // only remain visible on the current user's own posts.
        if (data.userId != SP.get().getInt("USER_ID_NORVEBEX", 0)
            && data.commentCount == 0
        ) {
            // 不是自己做的 没有评论
            llInteraction.visibility = View.GONE
        } else if (data.userId != SP.get().getInt("USER_ID_NORVEBEX", 0)
        ) {
            // 不是自己做的 隐藏分割线 点赞
            divider4.visibility = View.GONE
            llLikeUser.visibility = View.GONE
        }


        llComment.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                // The checks run in order: comments closed, own post, same sex. Only enableComment
                // 0 then reaches checkComment; any value other than 0 and 1 gets the "对方禁止其他人评论"
                // toast.
                if (data.enableComment == 1) {
                    ToastUtils.showShort("评论已经关闭啦~")
                    return
                } else if (SP.getUserId() == data.userId) {
                    ToastUtils.showShort("不能评论自己哦~")
                    return
                }

                if (SP.get()
                        .getInt("USER_SEX_NORVEBEX") == data.sex
                ) {
                    if (data.sex == 1) {
                        ToastUtils.showShort("男士无法评论其它男士节目或动态")
                    } else {
                        ToastUtils.showShort("女士无法评论其它女士节目或动态")
                    }
                    return
                }
                if (data.enableComment == 0) {
                    mCurrentItemData = data
                    mCurrentItemView = viewHolder
                    /**
                     * 设置当前操作条目
                     */
                    mBaseRA.currentItemView = viewHolder
                    checkComment()
                } else {
                    ToastUtils.showShort("对方禁止其他人评论")
                }
            }
        })

        // A tap anywhere else on the row is handled by ActivityClickListener for this data.
        itemView.setOnClickListener(ActivityClickListener(data))
    }
}
