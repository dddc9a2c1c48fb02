/*
 * Shows RcRedPackageMessage bubbles in a RongIM conversation and handles taps on them. bindView
 * parses the message's JSON content into ESendRedPg to choose the background, and reads the
 * UIMessage extra string to choose the status text. onItemClick stores the tapped context, message
 * and parsed ESendRedPg in fields, then queryRenPg asks the server for the current status. Based
 * on that status and the message direction, it either opens the detail screen or shows a dialog
 * whose receive button calls putCouponRecv. changeRedPgStatus writes the result back as the
 * message extra so later binds show it, which means onItemClick must set the fields before the
 * other private methods run.
 */
package com.norvebex.im.provider

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.view.LoadView
import com.norvebex.im.activity.RedPackageDetailActivity
import com.norvebex.im.plugin.RcRedPackagePlugin
import com.norvebex.wwh.R
import com.norvebex.wwh.im.entity.ERedPg
import com.norvebex.wwh.im.entity.ESendRedPg
import com.norvebex.wwh.im.message.RcRedPackageMessage
import com.norvebex.wwh.im.message.RcRedPackageRepMessage

import io.rong.imkit.RongContext
import io.rong.imkit.RongIM
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * ProviderTag binds this provider to RcRedPackageMessage content, so RongIM uses it for those
 * messages.
 */
@ProviderTag(messageContent = RcRedPackageMessage::class)
class RedPackageMessageItemProvider : IContainerItemProvider.MessageProvider<RcRedPackageMessage>() {

    /**
     * These fields hold the most recent tap; onItemClick overwrites them, and showPopup,
     * putCouponRecv, changeRedPgStatus and jumpDetail read them, so those methods act on the last
     * tapped message.
     */
    private var mAlertDialog: AlertDialog? = null
    private var mContext: Context? = null
    private var mRcRedPackageMessage: RcRedPackageMessage? = null
    private var mUIMessage: UIMessage? = null
    private var mESendRedPg: ESendRedPg? = null

    /**
     * These are the values stored as the message extra; bindView compares the extra against them.
     */
    companion object {
        const val RED_PG_STATUS_NO_RECEIVE: String = "RED_PG_STATUS_NO_RECEIVE" // 未领取
        const val RED_PG_STATUS_RECEIVED: String = "RED_PG_STATUS_RECEIVED" // 已领取
        const val RED_PG_STATUS_EXPIRE: String = "RED_PG_STATUS_EXPIRE" // 已过期
    }

    override fun newView(context: Context?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_red_package, null)
        // The holder goes into view.tag so bindView can reuse the found views without searching
        // again.
        val hold = ViewHold()
        hold.tvRemark = view.findViewById<TextView>(R.id.tv_remark)!!
        hold.tvStatusName = view.findViewById<TextView>(R.id.tv_status_name)!!
        hold.vMark = view.findViewById(R.id.v_mark)
        hold.flBg = view.findViewById(R.id.fl_bg)
        view.tag = hold
        return view
    }

    /**
     * Any exception, such as content that does not parse into ESendRedPg or a view without a
     * ViewHold tag, is caught, and the rest of the binding is skipped.
     */
    override fun bindView(view: View?, position: Int, content: RcRedPackageMessage?, uiMessage: UIMessage?) {
        try {
            val hold = view?.tag as ViewHold
            val pg = Json.parseObject(content?.content, ESendRedPg::class.java)
            // Type 2 gets the item_red_package drawable; every other type starts with
            // red_pg_cash_false, which the received branch swaps for red_pg_cash_true only when
            // type is 1.
            if (pg.type == 2) {
                hold.flBg?.setBackgroundResource(R.drawable.item_red_package)
            } else {
                hold.flBg?.setBackgroundResource(R.mipmap.red_pg_cash_false)
            }

            hold.tvRemark?.setText(pg.remark)

            // A null or empty extra counts as not received; an extra other than the three
            // constants matches no branch and leaves the mark and status text unchanged.
            if (TextUtils.isEmpty(uiMessage?.extra) || (uiMessage?.extra).equals(RED_PG_STATUS_NO_RECEIVE)) {
                hold.vMark?.visibility = View.GONE
                hold.tvStatusName?.setText("红包待领取")
            } else if ((uiMessage?.extra).equals(RED_PG_STATUS_RECEIVED)) {
                hold.vMark?.visibility = View.VISIBLE
                // On the sender's own bubble the text says the other side took the packet; on an
                // incoming one it says you took it.
                if (uiMessage?.message?.messageDirection == Message.MessageDirection.SEND) {
                    hold.tvStatusName?.setText("对方已领取红包")
                } else {
                    hold.tvStatusName?.setText("你已领取红包")
                }
                if (pg.type == 1) {
                    hold.flBg?.setBackgroundResource(R.mipmap.red_pg_cash_true)
                }
            } else if ((uiMessage?.extra).equals(RED_PG_STATUS_EXPIRE)) {
                hold.vMark?.visibility = View.VISIBLE
                hold.tvStatusName?.setText("红包已过期")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The summary is fixed and does not depend on the content.
     */
    override fun getContentSummary(content: RcRedPackageMessage?): SpannableString {
        return SpannableString("[红包]")
    }

    /**
     * Context, message and parsed ESendRedPg are saved before queryRenPg, because the network
     * callbacks and dialog read them later.
     */
    override fun onItemClick(view: View?, position: Int, content: RcRedPackageMessage?, uiMessage: UIMessage?) {
        mContext = view?.context
        mRcRedPackageMessage = content
        mUIMessage = uiMessage
        LogUtils.d(content?.content)
        mESendRedPg = Json.parseObject(content?.content, ESendRedPg::class.java)
        queryRenPg()
    }

    override fun onItemLongClick(view: View?, position: Int, content: RcRedPackageMessage?, message: UIMessage?) {
    }

    class ViewHold {
        var tvRemark: TextView? = null
        var tvStatusName: TextView? = null
        var vMark: View? = null
        var flBg: FrameLayout? = null
    }

    /**
     * Builds a dialog from view_receive_red_package showing the sender's avatar and nickname from
     * eRedPg; setContentView runs after show(), replacing the dialog's built content with the
     * inflated view.
     */
    private fun showPopup(eRedPg: ERedPg) {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.view_receive_red_package, null)
        mAlertDialog = AlertDialog.Builder(mContext).create()
        mAlertDialog?.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        mAlertDialog?.show()
        mAlertDialog?.setContentView(view)
        val ivHead = view.findViewById<ImageView>(R.id.iv_head)!!
        val tvName = view.findViewById<TextView>(R.id.tv_name)!!
        ImageHelper.loadRCImage(mContext!!, eRedPg.data?.body?.sendUserAvatar!!)?.into(ivHead)
        tvName.setText(eRedPg.data?.body?.sendUserNickname)
        view.findViewById<View>(R.id.v_close)!!.setOnClickListener { mAlertDialog?.dismiss() }
        // Only the receive button claims the packet; the close view just dismisses the dialog.
        view.findViewById<View>(R.id.v_receive)!!.setOnClickListener { putCouponRecv() }
    }

    // 改变红包状态
    fun changeRedPgStatus(status: String) {
        RongIMClient.getInstance().setMessageExtra(mUIMessage?.message?.messageId!!, status, null)
        mUIMessage?.extra = status
        RongContext.getInstance().eventBus.post(mUIMessage?.message)
    }

    // 领取红包
    private fun putCouponRecv() {
        // Claims the packet identified by trandId, with a loading view shown on the tapped context
        // as an Activity.
        val putRequest = ApiRequest.obtain(mContext).putCouponRecv(mESendRedPg?.trandId!!)
        putRequest?.execute(object : NetBack<Any>(NetBack.Config.create().setActivity(mContext as Activity).setShowLoadView(true)) {
            override fun onSuccess(result: Any?, json: String?) {
                // After a successful claim, the dialog closes, the extra becomes RECEIVED, the
                // detail screen opens with direction 1, and an RcRedPackageRepMessage carrying the
                // claimed message's uId goes to the target as a private message.
                mAlertDialog?.dismiss()
                changeRedPgStatus(RED_PG_STATUS_RECEIVED)
                jumpDetail(1)
                // 通知对方红包已领取
                RongIM.getInstance().sendMessage(Message.obtain(mUIMessage?.targetId, Conversation.ConversationType.PRIVATE, RcRedPackageRepMessage.obtain(mUIMessage?.uId)), "", "", RcRedPackagePlugin.Companion.CallBack())
            }

            override fun onError(response: Response<String>?, e: Exception?) {
                ToastUtils.showShort(e?.message)
            }
        })
    }

    // 跳转到红包详情
    fun jumpDetail(direction: Int) {
        // direction is passed through unchanged; callers pass 0 for the sender's own bubble while
        // the status is 0 or 1, and 1 in every other case.
        RedPackageDetailActivity.start(mContext!!, mESendRedPg?.trandId!!, direction)
    }

    // 查询红包
    private fun queryRenPg() {
        // The loading view is hidden in both callbacks.
        val loadView = LoadView.obtain(mContext!!).show()
        ApiRequest.obtain(mContext).getQueryCouponGoldRenPg(mESendRedPg?.trandId!!).execute(object : NetBack<ERedPg>() {
            override fun onSuccess(result: ERedPg?, json: String?) {
                loadView.hide()
                // 红包状态，0：等待领取；1：已领取；2：已过期
                when (result?.data?.couponStatus) {
                    0 -> {
                        // A tap on the sender's own packet opens the detail screen; only an
                        // incoming packet opens the claim dialog.
                        if (mUIMessage?.message?.messageDirection == Message.MessageDirection.SEND) {
                            jumpDetail(0)
                        } else {
                            showPopup(result!!)
                        }
                    }
                    1 -> {
                        changeRedPgStatus(RED_PG_STATUS_RECEIVED)
                        if (mUIMessage?.message?.messageDirection == Message.MessageDirection.SEND) {
                            jumpDetail(0)
                        } else {
                            jumpDetail(1)
                        }
                    }
                    2 -> {
                        // Expired packets are marked EXPIRE and open the detail screen with
                        // direction 1 for both sides.
                        changeRedPgStatus(RED_PG_STATUS_EXPIRE)
                        jumpDetail(1)
                    }
                }
            }

            override fun onError(response: Response<String>?, e: Exception?) {
                loadView.hide()
                // The toast text is fixed and ignores the error details.
                ToastUtils.showShort("红包获取失败")
            }
        })
    }

}
