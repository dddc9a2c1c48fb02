/*
 * Shows image-type messages as plain text. newView inflates a layout with one TextView and stores
 * it in a ViewHold tag. bindView writes the message's content string into that TextView. The same
 * string is used as the conversation summary, and taps are ignored.
 */
package com.norvebex.im.provider

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvebex.wwh.R
import com.norvebex.wwh.im.message.RcImageMessage

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

@ProviderTag(messageContent = RcImageMessage::class)
class ImageMessageItemProvider : IContainerItemProvider.MessageProvider<RcImageMessage>() {
    override fun bindView(view: View?, position: Int, msg: RcImageMessage?, message: UIMessage?) {
        // The cast assumes the view came from newView; a null view also makes this cast throw.
        val hold = view?.tag as ViewHold
        hold.textView?.text = msg?.content
    }

    override fun newView(p0: Context?, p1: ViewGroup?): View {
        val view = LayoutInflater.from(p0).inflate(R.layout.view_image_item, null);
        val hold = ViewHold()
        hold.textView = view.findViewById(R.id.tv_test)
        view.tag = hold
        return view
    }

    override fun getContentSummary(p0: RcImageMessage?): Spannable {
        // Unlike the other providers here, the summary is the message's own content rather than a
        // fixed label.
        return SpannableString(p0?.content)
    }

    override fun onItemClick(p0: View?, p1: Int, p2: RcImageMessage?, p3: UIMessage?) {
    }

    class ViewHold {
        var textView: TextView? = null
    }
}
