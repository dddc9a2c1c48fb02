/*
 * Renders a tip message in the chat list as one text line stretched to the app's screen width.
 * newView inflates the row and stores a ViewHold in the view's tag, and bindView reads that tag
 * back, so bindView relies on getting views made by newView. The conversation summary is empty,
 * and a tap does nothing.
 */
package com.norvebex.im.provider

import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.norvebex.wwh.R
import com.norvebex.wwh.im.message.RcTipMessage

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

/**
 * 红包提示item
 */
@ProviderTag(messageContent = RcTipMessage::class)
class TipMessageItemProvider : IContainerItemProvider.MessageProvider<RcTipMessage>() {

    /**
     * Cached in the row view's tag so that rebinding a recycled row skips findViewById.
     */
    class ViewHold {
        var tvReceiptTxt: TextView? = null//文字
    }

    override fun newView(context: Context, viewGroup: ViewGroup): View {
        // Inflating with a null parent means the layout's root layout_* attributes are not applied
        // here.
        val view = LayoutInflater.from(context).inflate(R.layout.item_red_package_receipt, null)
        val viewHold = ViewHold()
        viewHold.tvReceiptTxt = view.findViewById<View>(R.id.tv_receipt_txt) as TextView?
        view.tag = viewHold
        return view
    }

    override fun bindView(view: View, i: Int, rcMessageContent: RcTipMessage?, m: UIMessage?) {
        // The cast only holds for views built by newView; any other tag throws ClassCastException.
        val viewHold = view.tag as ViewHold
        // 设置布局参数
        viewHold.tvReceiptTxt?.layoutParams?.width = ScreenUtils.getAppScreenWidth()
        // A null or empty content skips setText, so the TextView keeps whatever text it showed
        // last.
        if (!TextUtils.isEmpty(rcMessageContent?.content)) {
            viewHold.tvReceiptTxt?.setText(rcMessageContent?.content)
        }
    }

    override fun getContentSummary(rcTipMessage: RcTipMessage?): SpannableString {
        // This message type contributes no text to the conversation summary.
        return SpannableString("")
    }

    override fun onItemClick(view: View?, i: Int, rcMessageContent: RcTipMessage?, m: UIMessage?) {

    }
}
