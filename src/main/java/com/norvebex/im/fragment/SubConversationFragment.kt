/*
 * Customizes a RongIM conversation screen by overriding how messages are sent, resent and how the
 * host activity's bottom bar reacts to the input panel. onResolveAdapter stores the context in
 * mContext, and the extension callbacks later cast it to an Activity to find ll_bottom. Send
 * clicks either go straight to the parent or first pass a VIP check, then reach sendMes, which
 * checks for blank input, sets a burn time, attaches mentions and sends a TextMessage. getInfo
 * caches chat info for targetId. checkShowVipDialog counts the user's own recent messages to
 * decide between sending and showing a dialog.
 */
package com.norvebex.im.fragment

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.ModuleCmnct
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.im.plugin.RcRedPackagePlugin
import com.norvebex.im.plugin.RcVideoPlugin
import com.norvebex.wwh.R
import com.norvebex.wwh.im.adapter.SubMessageListAdapter
import com.norvebex.wwh.im.entity.EChatInfo
import com.norvebex.wwh.im.message.RcDestructMessage
import com.norvebex.wwh.im.message.RcRedPackageMessage
import com.norvebex.wwh.im.message.RcVideoMessage
import com.norvebex.wwh.im.plugin.RcDestructPlugin
import com.norvebex.wwh.im.utils.SendMsgCheckVip
import io.rong.common.RLog
import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imkit.mention.RongMentionManager
import io.rong.imkit.widget.adapter.MessageListAdapter
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import java.lang.ref.WeakReference

class SubConversationFragment : ConversationFragment() {


    /**
     * Assigned only in onResolveAdapter; the extension callbacks cast it to Activity, so a null or
     * non-Activity context there makes the cast throw.
     */
    var mContext: Context? = null

    private var mEChatInfo: EChatInfo? = null

    /**
     * Requests chat info for targetId with a loading view. On success the result is stored in
     * mEChatInfo before being forwarded; on error the callback is told first and the exception
     * message is then shown as a toast.
     */
    fun getInfo(callback: NetBack<EChatInfo>?) {

        ApiRequest.obtain(this).getChatInfo(targetId).execute(object : NetBack<EChatInfo>(NetBack.Config.create().setActivity(mContext as Activity?).setShowLoadView(true)) {
            override fun onSuccess(data: EChatInfo?, json: String?) {

                mEChatInfo = data
                callback?.onSuccess(data, json)

            }

            override fun onError(response: Response<String>?, e: Exception?) {

                callback?.onError(response, e)
                ToastUtils.showShort(e?.message)

            }
        })

    }


    override fun onExtensionCollapsed() {
        super.onExtensionCollapsed()
        // The host activity's layout must contain ll_bottom, or the !! throws.
        val findViewById = (mContext as Activity).findViewById<LinearLayout>(R.id.ll_bottom)!!
        findViewById.visibility = View.VISIBLE
        // For the service target the bar ends up GONE even after the panel collapses.
        if (targetId == "service") {
            findViewById.visibility = View.GONE
        }

    }

    override fun onExtensionExpanded(h: Int) {
        super.onExtensionExpanded(h)
        // ll_bottom is hidden while the extension panel is open.
        val findViewById = (mContext as Activity).findViewById<LinearLayout>(R.id.ll_bottom)!!
        findViewById.visibility = View.GONE

        if (targetId == "service") {
            findViewById.visibility = View.GONE
        }

    }

    /**
     * Custom message types are resent through their own plugin's uploader or callback, with the
     * same label passed as both push content and push data. Video and destruct messages go through
     * sendMediaMessage, red packets through plain sendMessage, and anything else, including a null
     * message, goes to the parent.
     */
    override fun onResendItemClick(message: Message?) {
        when {
            message?.content is RcVideoMessage -> {
                RongIM.getInstance().sendMediaMessage(message, "[视频]", "[视频]", RcVideoPlugin.Companion.CallbackUploader())
            }

            message?.content is RcDestructMessage -> {
                RongIM.getInstance().sendMediaMessage(message, "[阅后即焚]", "[阅后即焚]", RcDestructPlugin.Companion.CallbackUploader())
            }

            message?.content is RcRedPackageMessage -> {
                RongIM.getInstance().sendMessage(message, "[红包]", "[红包]", RcRedPackagePlugin.Companion.CallBack())
            }
            else -> super.onResendItemClick(message)

        }
    }

    /**
     * Runs when the adapter is created, which is where mContext is captured for later use.
     */
    override fun onResolveAdapter(context: Context?): MessageListAdapter {

        mContext = context
        return SubMessageListAdapter(context)

    }

    override fun onBackPressed(): Boolean {

        return super.onBackPressed()
    }

    /**
     * Loads up to 100 recent private messages, starting from the newest (-1), and counts those
     * whose sender matches the stored RY_USER_ID. For example, with 5 own messages and IS_VIP 0,
     * the dialog is shown and the text is not sent.
     */
    fun checkShowVipDialog(view: View, text: String) {

        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, -1, 100, object : RongIMClient.ResultCallback<List<Message>>() {
            override fun onSuccess(messages: List<Message>) {

                val id = SP.get().getString("RY_USER_ID")

                var count = 0
                for (i in messages) {
                    if (id == i.senderUserId) {
                        count++
                    }
                }

                LogUtils.d("发送条数", count, SP.get().getInt("IS_VIP"))
                // 已发送3条及以上时，非VIP弹出开通VIP对话框
                if (count >= 3) {
                    // With a count of 3 or more, an IS_VIP value other than 0, 1 or 2 matches no
                    // branch, so nothing is sent and no dialog appears.
                    when (SP.get().getInt("IS_VIP")) {
                        0 -> {
                            KeyboardUtils.hideSoftInput(view.context as Activity)
                            val util = DialogUtil.obtain(view.context as Activity, R.layout.view_open_vip_dialog)
                            util.show()
                            val dialogView = util.view
                            val apply_ok: TextView? = dialogView?.findViewById(R.id.apply_ok)
                            val ivChatClose: ImageView? = dialogView?.findViewById(R.id.apply_close)
                            ivChatClose?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // Closing only hides the dialog; the typed text is not sent.
                                    util.hide()
                                }
                            })

                            apply_ok?.setOnClickListener(object : OnDelayClickListener() {
                                override fun onDelayClick(v: View) {
                                    // Hands off to ModuleCmnct with command 15, using a weak
                                    // reference to the clicked view's context; the typed text is
                                    // not sent.
                                    ModuleCmnct.get().execute(15, WeakReference<Context>(v.context), "")
                                }
                            })

                        }
                        1, 2 -> {

                            sendMes(view, text)

                        }
                    }
                } else {
                    sendMes(view, text)
                }

            }

            override fun onError(p0: RongIMClient.ErrorCode?) {

                // If the history fails to load, the text is sent without the count check.
                sendMes(view, text)

            }
        })


    }

    fun sendMes(view: View, text: String) {
        // The RongExtension is looked up in the view's activity; the later !! throws if it is not
        // present.
        val mExtension = (view.context as Activity).findViewById<RongExtension>(io.rong.callkit.R.id.rc_extension)

        if (!TextUtils.isEmpty(text)) {
            var start = 0
            var end = text.length - 1
            /*
         * 去除两端的空格，如果去除空格后content为空，则不允许发送。
         */
            var frontFlag = false
            // Moves start past leading characters with codes up to 32, then sets frontFlag and
            // moves end back past trailing ones. Example: "  hi " gives start 2 and end 3, so
            // result is "hi". The trimmed result only decides whether to send; the TextMessage
            // carries the original text.
            while (start <= end) {
                if (frontFlag) {
                    if (text[if (frontFlag) end else start].toInt() <= 32) {
                        --end
                    } else {
                        break
                    }
                } else if (text[if (frontFlag) end else start].toInt() <= 32) {
                    ++start
                } else {
                    frontFlag = true
                }
            }
            val result = text.subSequence(start, end + 1).toString()
            if (!TextUtils.isEmpty(result)) {
                val rcMessage = TextMessage.obtain(text)

                // Worked numbers: 30 characters give 10 + 10 × 0.5 = 15, and 21 characters give
                // 10.5, which Math.round turns into 11.
                if (mExtension!!.isFireStatus) {
                    // 阅后即焚时长：20字以内为10，超出部分每字加0.5
                    var exposure = text.length
                    if (exposure <= 20) {
                        exposure = 10
                    } else {
                        var temp = exposure.toDouble() - 20
                        temp *= 0.5
                        temp = 10 + temp
                        exposure = java.lang.Math.round(temp).toInt()
                    }
                    rcMessage.destructTime = exposure.toLong()
                }

                // Mention info gathered for this input is attached only when present.
                val mentionedInfo = RongMentionManager.getInstance().onSendButtonClick()
                if (mentionedInfo != null) rcMessage.mentionedInfo = mentionedInfo

                val message = Message.obtain(targetId, conversationType, rcMessage)
                val pushData: String? = null

                // When burn mode is on, the push content is the burn string resource; otherwise it
                // and the push data are null.
                RongIM.getInstance().sendMessage(message,
                        if (mExtension!!.isFireStatus) view.context.getString(io.rong.callkit.R.string.rc_message_content_burn) else null,
                        pushData, null)
                return
            }
        }
        // Reached when the text is empty or contains only whitespace and control characters.
        RLog.e("ConversationFragment", "text content must not be null")
    }

    override fun onSendToggleClick(view: View, text: String) {
        // Only users with USER_SEX_NORVEBEX 1 go through the VIP check, and never for the
        // "service" target.
        if (SP.get().getInt("USER_SEX_NORVEBEX") == 1) {
            if (targetId != "service") {

                // A passed check sends through sendMes rather than the parent, so the blank check,
                // burn time and mentions above apply.
                SendMsgCheckVip.check(view.context, targetId, object : SendMsgCheckVip.Listener {
                    override fun onCallBack(isOk: Boolean) {
                        // IS_VIP 2 sends even when the check reports failure; any other failed
                        // case sends nothing.
                        if (isOk || SP.get().getInt("IS_VIP")==2) {
                            sendMes(view, text)
                        }
                    }
                }, "", "您VIP会员已到期，续费即可发送", false)
            } else {
                // The service target uses the parent's send path with no VIP check.
                super.onSendToggleClick(view, text)
            }
        } else {
            super.onSendToggleClick(view, text)
        }
    }
}
