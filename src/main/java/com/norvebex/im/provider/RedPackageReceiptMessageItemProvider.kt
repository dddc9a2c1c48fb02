/*
 * Shows RcRedPackageRepMessage, the notice that RedPackageMessageItemProvider sends after a
 * successful claim, as one line of text in the conversation. newView inflates
 * item_red_package_receipt and keeps its TextView in a ViewHold tag. bindView stretches that text
 * to the app screen width and picks the wording by message direction. Taps do nothing.
 */
package com.norvebex.im.provider

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.norvebex.wwh.R
import com.norvebex.wwh.im.message.RcRedPackageRepMessage

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message

@ProviderTag(messageContent = RcRedPackageRepMessage::class)
class RedPackageReceiptMessageItemProvider : IContainerItemProvider.MessageProvider<RcRedPackageRepMessage>() {

    override fun newView(context: Context, viewGroup: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_red_package_receipt, null)
        val hold = ViewHold()
        hold.tvReceiptTxt = view.findViewById<TextView>(R.id.tv_receipt_txt)!!
        view.tag = hold
        return view
    }

    override fun bindView(view: View, position: Int, content: RcRedPackageRepMessage?, uiMessage: UIMessage?) {
        // This logs the claimed message's uid carried by the notice next to this notice's own uid.
        LogUtils.d("红包消息uid", content?.yzblMsgUid,
                "本消息uid", uiMessage?.uId)
        val hold = view.tag as ViewHold
        // Only the existing layoutParams width changes; if the view has no params, nothing is set.
        hold.tvReceiptTxt?.layoutParams?.width = ScreenUtils.getAppScreenWidth()
        // The claimer sends this notice, so SEND means the local user claimed the packet, while
        // the other side sees that the other party did.
        if (uiMessage?.messageDirection == Message.MessageDirection.SEND) {
            hold.tvReceiptTxt?.setText("你已领取红包")
        } else {
            hold.tvReceiptTxt?.setText("对方已领取红包")
        }
    }

    override fun getContentSummary(content: RcRedPackageRepMessage?): SpannableString {
        return SpannableString("[红包领取提醒]")
    }

    override fun onItemClick(view: View?, position: Int, content: RcRedPackageRepMessage?, uiMessage: UIMessage?) {
    }

    class ViewHold {
        var tvReceiptTxt: TextView? = null
    }

}
