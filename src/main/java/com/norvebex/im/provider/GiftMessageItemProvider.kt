/*
 * Declares the chat item view for gift messages. newView inflates the gift layout, caches its
 * animation view in a ViewHold stored as the view's tag, and remembers the context it was given.
 * bindView only fetches that holder, taps are ignored, and the conversation summary is a fixed
 * label.
 */
package com.norvebex.im.provider

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.opensource.svgaplayer.SVGAImageView
import com.norvebex.wwh.R
import com.norvebex.wwh.im.message.RcGiftMessage

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

@ProviderTag(messageContent = RcGiftMessage::class)
class GiftMessageItemProvider : IContainerItemProvider.MessageProvider<RcGiftMessage>() {
    /**
     * Overwritten by every newView call, so it holds the context of the most recently created
     * view.
     */
    var mContext: Context? = null

    /**
     * Caches the animation view so it is looked up once per inflated layout.
     */
    class ViewHold {
        var svagView: SVGAImageView? = null
    }

    override fun bindView(
        view: View,
        position: Int,
        giftMessage: RcGiftMessage?,
        message: UIMessage?
    ) {
        val hold = view.tag as ViewHold;

    }

    override fun newView(p0: Context, viewGroup: ViewGroup): View {
        mContext = p0;
        val view = LayoutInflater.from(p0).inflate(R.layout.item_gift_message, null);
        val hold = ViewHold();
        hold.svagView = view.findViewById(R.id.svgaView)
        view.tag = hold;
        return view;
    }

    override fun getContentSummary(p0: RcGiftMessage?): SpannableString {
        return SpannableString("[礼物]");
    }

    override fun onItemClick(view: View?, p1: Int, p2: RcGiftMessage?, p3: UIMessage?) {

    }

}
