/*
 * Adds an evaluation entry to the chat extension panel that lets the user rate the other party by
 * picking tags. A click stores the extension, passes a VIP check unless the target is the service
 * conversation, then loads chat info through the conversation fragment and branches. The branches
 * are: already evaluated; allowed, which fetches tags; or blocked, which shows an unlock or fee
 * dialog. Tags appear in a grid dialog whose rows toggle their own DataBean, and the selected ids
 * are posted back. The extension and chat info stored during the click flow are read by every
 * later request, so onClick must run first.
 */
package com.norvebex.im.plugin

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.BaseRA
import com.norvebex.base.BaseRA.ItemBuilder
import com.norvebex.base.BaseRA.RdItemProvider
import com.norvebex.base.BaseRA.ViewHold
import com.norvebex.base.ModuleCmnct
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.base.view.LoadView
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.im.entity.EvaluateEntity
import com.norvebex.im.fragment.SubConversationFragment
import com.norvebex.wwh.R
import com.norvebex.wwh.im.entity.EChatInfo
import com.norvebex.wwh.im.utils.SendMsgCheckVip
import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.DestructPlugin
import java.lang.ref.WeakReference

class RcPluginComment : DestructPlugin() {
    /**
     * Assigned at the start of each onClick, and every context lookup and request below reads it,
     * so the context dereferences with !! throw if another method runs before any click.
     */
    var extension: RongExtension? = null
    /**
     * Filled in click's success callback; requestComment and unlock take the target user id from
     * it.
     */
    private var mEChatInfo: EChatInfo? = null

    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.mipmap.im_plugin_comment)
    }

    override fun obtainTitle(context: Context?): String {
        return "评价"
    }

    /**
     * Kept as a field so either request callback can dismiss the loading tip shown when the post
     * starts.
     */
    var mQMUITipDialog: QMUITipDialog? = null
    /**
     * Posts the selected tag ids for the target user. Success and error both dismiss the loading
     * tip and hide the evaluation dialog, so the dialog closes even on failure. An empty list is
     * still posted when nothing is selected.
     */
    fun requestComment(ids: ArrayList<String>) {
        mQMUITipDialog = TipDialogUtil.showLoading(extension?.context!!, "请求中...")
        ApiRequest.obtain(extension)
                .postCommentUser(mEChatInfo?.data?.targetUserId.toString(), ids)
                ?.execute(object : NetBack<Any>() {
                    override fun onSuccess(data: Any?, json: String?) {
                        mQMUITipDialog?.dismiss()
                        mDialogUtil?.hide()
                        ToastUtils.showShort("已评价")
                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        mQMUITipDialog?.dismiss()
                        mDialogUtil?.hide()
                        ToastUtils.showShort(e?.message)
                    }
                })
    }

    /**
     * Holds the evaluation dialog so requestComment's callbacks can hide it after the post
     * finishes.
     */
    var mDialogUtil: DialogUtil? = null
    /**
     * Casts the extension context to Activity, fills a grid with one CommentItem per tag and wires
     * the evaluate button to post the tags currently selected.
     */
    fun showCommentDialog(data: EvaluateEntity) {
        mDialogUtil = DialogUtil.obtain(extension?.context as Activity, R.layout.view_evaluate)
        mDialogUtil?.show()
        val contentView = mDialogUtil?.view
        val rv = contentView?.findViewById<RecyclerView>(R.id.rv_evaluate_list)
        val remove = contentView?.findViewById<ImageView>(R.id.evaluate_close)
        val tvEvaluete = contentView?.findViewById<TextView>(R.id.tv_evaluate)
        val tvReport = contentView?.findViewById<TextView>(R.id.tv_evaluate_report)
        tvEvaluete?.visibility = View.VISIBLE
        tvReport?.visibility = View.VISIBLE
        remove?.setOnClickListener { mDialogUtil?.hide() }
        // Three columns, so for example seven tags lay out as rows of 3, 3 and 1.
        val layoutManager = GridLayoutManager(extension?.context, 3)
        rv?.layoutManager = layoutManager
        val baseRA = BaseRA()
        rv?.adapter = baseRA
        val list = BaseRA.createEmptyDataList()
        // Throws when the response carries no tag list; an empty list opens the dialog with no
        // rows.
        for (bean in data.data!!) list.add(ItemBuilder.build(CommentItem(bean)))
        baseRA.setNewData(list)
        tvEvaluete?.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(v: View) {
                val ids = arrayListOf<String>()
                // Selection is read back from the DataBean objects, which CommentItem changes on
                // tap, so there is no separate selection state. For example, selecting the tags
                // with ids 4 and 9 yields ["4", "9"].
                for (builder in baseRA.data) {
                    val data = builder.itemProvider.data as EvaluateEntity.DataBean
                    if (data.select)
                        ids.add(data.id.toString())

                }
                requestComment(ids)


            }
        })
    }

    /**
     * Binds one tag row and makes the row toggle its own DataBean, so the shown count includes the
     * user's own pick.
     */
    class CommentItem(data: EvaluateEntity.DataBean) : RdItemProvider<EvaluateEntity.DataBean>(data) {

        override fun bindViewData(viewHolder: ViewHold, data: EvaluateEntity.DataBean) {
            val itemView = viewHolder.itemView
            val context = itemView.context
            val tvNum = itemView.findViewById<TextView>(R.id.item_evaluate_num)!!
            val tvTitle = itemView.findViewById<TextView>(R.id.item_evaluate_title)!!
            tvTitle.text = data.tag
            tvNum.text = data.num.toString()
            // The background follows the select flag: zhu10 when selected, im_bg_3 otherwise.
            if (data.select) tvNum.setBackgroundResource(R.drawable.zhu10)
            else tvNum.setBackgroundResource(R.drawable.im_bg_3)

            itemView.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(v: View) {

                    // The toggle is symmetric: a tag showing 5 becomes selected with 6 on the
                    // first tap and returns to unselected with 5 on the second.
                    if (data.select) {
                        data.select = false
                        data.num--
                    } else {
                        data.select = true
                        data.num++
                    }

                    // Rebinding this position redraws the count and background from the changed
                    // bean.
                    mBaseRA?.notifyItemChanged(viewHolder.adapterPosition)
                }
            })
        }

        override fun getItemType(): Int {
            return 1
        }

        override fun getLayoutId(): Int {
            return R.layout.item_list_evaluate
        }

    }

    /**
     * Fetches the tag list for the extension's target id with a load view tied to the activity.
     * Success opens the tag dialog, and an error only shows a toast.
     */
    fun getUserComment() {
        ApiRequest.obtain(extension)
                .getUserComment(extension?.targetId.toString())
                .execute(object : NetBack<EvaluateEntity>(NetBack.Config.create()
                        .setActivity(extension?.context as Activity?).setShowLoadView(true)) {

                    override fun onSuccess(data: EvaluateEntity, json: String?) {

                        showCommentDialog(data)


                    }

                    override fun onError(response: Response<String>?, e: Exception?) {

                        ToastUtils.showShort(e?.message)
                    }
                })
    }

    /**
     * Only type 1 shows the remaining-unlock line, for example with remainKey 3 it shows that
     * number of chances left. The pay button closes the dialog and calls unlock.
     */
    private fun showVipUnlockChatDialog(type: Int, remainKey: Int) {

        val contentView = View.inflate(extension?.context, R.layout.view_vip_unlock_chat, null)
        val mDialog = AlertDialog.Builder(extension?.context!!).create()

        // The dialog gets a transparent window background so only the inflated layout is visible.
        // setContentView follows show() so the custom view replaces the dialog's own content.
        mDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)

        mDialog.show()
        mDialog.setContentView(contentView)
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)!!
        val button_pay = contentView.findViewById<TextView>(R.id.tv_pay)!!
        val tv_num = contentView.findViewById<TextView>(R.id.tv_num)!!
        val tv_title = contentView.findViewById<TextView>(R.id.tv_title)!!
        tv_title.text = "解锁TA的社交权限以查看社交账号"
        if (type == 1) {
            tv_num.visibility = View.VISIBLE
            tv_num.text = "（你还有" + remainKey + "次解锁机会）"
        } else tv_num.visibility = View.GONE
        ivClose.setOnClickListener { mDialog.dismiss() }
        button_pay.setOnClickListener {
            mDialog.dismiss()
            unlock()
        }

    }

    /**
     * Posts the unlock for the target user. On success it hides the loader and goes straight to
     * getUserComment, so the user lands on tag selection without clicking again. On failure it
     * shows a toast.
     */
    fun unlock() {
        val llLoading = LoadView.obtain(extension?.context!!).show()
        ApiRequest.obtain(this)
                .postVipUnlockContact(mEChatInfo?.data?.targetUserId.toString())
                .execute(object : NetBack<Any>() {
                    override fun onSuccess(t: Any?, json: String?) {
                        llLoading.hide()
                        getUserComment()

                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        llLoading.hide()
                        ToastUtils.showShort(e?.message)
                    }
                })
    }

    /**
     * The text and button background depend on SP.isGirl(). The button closes the dialog and calls
     * ModuleCmnct with 15 when SP.isGirl() is false and 16 when it is true.
     */
    private fun showFeeDialog() {
        val contentView = View.inflate(extension?.context, R.layout.view_open_vip_in_realunlock_chat, null)
        val mDialog = AlertDialog.Builder(extension?.context!!).create()
        mDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)

        mDialog.show()
        mDialog.setContentView(contentView)
        val tv_content = contentView.findViewById<TextView>(R.id.tv_content)!!
        val buttonBecomeVip = contentView.findViewById<TextView>(R.id.tv_become_vip)!!
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)!!
        if (SP.isGirl()) {
            buttonBecomeVip.text = "马上认证"
            tv_content.text = "解锁社交权限即可评价\n认证真人可免费解锁心仪的ta"

            buttonBecomeVip.setBackgroundResource(R.drawable.zhu10)
        } else {
            buttonBecomeVip.text = "马上开通会员"
            tv_content.text = "解锁社交权限即可评价\n会员可免费解锁心爱的ta"
            buttonBecomeVip.setBackgroundResource(R.drawable.im_bg_1)

        }
        ivClose.setOnClickListener { mDialog.dismiss() }
        buttonBecomeVip.setOnClickListener {
            mDialog.dismiss()
            if (!SP.isGirl()) ModuleCmnct.get().execute(15, WeakReference<Context>(contentView.context), "")
            else ModuleCmnct.get().execute(16, WeakReference<Context>(contentView.context), "")

        }

    }

    /**
     * Casts the fragment to SubConversationFragment, which throws for any other fragment, then
     * loads chat info and stores it before deciding which path to take.
     */
    fun click(currentFragment: Fragment?, extension: RongExtension?) {
        val f = currentFragment as SubConversationFragment
        f.getInfo(object : NetBack<EChatInfo>() {
            override fun onSuccess(data: EChatInfo?, json: String?) {
                mEChatInfo = data
                // An existing evaluation ends the flow with a toast before any gender or unlock
                // check.
                if (data?.data?.isEvaluate!!) {
                    ToastUtils.showShort("你已经评价过对方啦~")
                    return
                }

                // On this branch only isEnableEvaluate decides; no unlock or fee dialog is
                // offered.
                if (SP.isGirl()) {
                    if (data?.data?.isEnableEvaluate!!)
                        getUserComment()
                    else
                        ToastUtils.showShort("对方未解锁你的社交权限，无法评价对方")
                } else {

                    // A paid unlock goes straight to the tags. Otherwise a VIP sees the unlock
                    // dialog, always with type 1 so the remaining count is shown, and a non-VIP
                    // sees the fee dialog.
                    if (data?.data?.isUnLockChatByMoney!!) {

                        getUserComment()
                    } else {
                        val isVip = SP.isVip()
                        val remainKey = data?.data?.remainKey
                        if (isVip) {
                            showVipUnlockChatDialog(1, remainKey!!)

                        } else showFeeDialog()

                    }
                }
            }

        })
    }

    /**
     * The extension is stored before anything else because every later step reads the field rather
     * than the parameter.
     */
    override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
        this.extension = extension

        // The customer service conversation skips the VIP check
        if (extension?.targetId == "service") {
            click(currentFragment, extension)
            return
        }

        // Only a privileged result continues; when isPrivilege is false this callback does
        // nothing, and the two strings are the messages handed to the check.
        SendMsgCheckVip.check(extension?.context, extension?.targetId, object : SendMsgCheckVip.Listener {
            override fun onCallBack(isPrivilege: Boolean) {

                if (isPrivilege) click(currentFragment, extension)

            }
        }, "会员才可对对方评价哦", "您VIP会员已到期，续费即可对对方进行评价", true)

    }
}
