/*
 * Renders video messages as a cover image and opens a player when one is tapped. newView caches
 * the ImageView in a ViewHold stored as the view's tag, and bindView reads it back. bindView
 * prefers the remote coverUrl and falls back to the local thumUri. For sent messages that already
 * have a coverUrl, bindView also deletes the local thumbnail file. The conversation summary is
 * always the fixed text "[视频]".
 */
package com.norvebex.im.provider

import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.blankj.utilcode.util.FileUtils
import com.norvebex.base.utils.ImageHelper
import com.norvebex.im.activity.VideoPlayActivity
import com.norvebex.wwh.R
import com.norvebex.wwh.im.message.RcVideoMessage

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message

/**
 * 视频消息
 */
@ProviderTag(messageContent = RcVideoMessage::class)
class VideoMessageItemProvider : IContainerItemProvider.MessageProvider<RcVideoMessage>() {


    /**
     * Holder kept in the row view's tag so bindView reuses the ImageView lookup.
     */
    class ViewHold {
        var ivImage: ImageView? = null
    }


    override fun newView(context: Context?, viewGroup: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_video, null)
        val viewHold = ViewHold()
        viewHold.ivImage = view.findViewById<View>(R.id.ivImage) as ImageView?
        view.tag = viewHold
        return view
    }

    /**
     * 此方法中bindView为目标消息绑定视图和数据。
     */
    override fun bindView(view: View?, i: Int, rcMessageContent: RcVideoMessage?, uiMessage: UIMessage?) {
        // This cast assumes the view came from newView.
        val hold = view?.tag as ViewHold
        // When coverUrl and thumUri are both null, nothing is loaded and the image keeps its
        // previous content.
        if (rcMessageContent?.coverUrl != null || rcMessageContent?.thumUri != null) {
            val context = view!!.context
            ImageHelper.loadRCImage(context, if (!TextUtils.isEmpty(rcMessageContent!!.coverUrl)) rcMessageContent.coverUrl!! else rcMessageContent.thumUri.toString())?.into(hold.ivImage!!)
            //切换删除本地缓存（本地缓存只存在于自己发送的消息）
            if (!TextUtils.isEmpty(rcMessageContent.coverUrl) && uiMessage?.messageDirection == Message.MessageDirection.SEND) {
                if (rcMessageContent.thumUri != null) {
                    // The file-scheme prefix is removed from the URI text to get the path handed
                    // to FileUtils.delete.
                    FileUtils.delete(rcMessageContent.thumUri.toString().replace("file:///", ""))
                }
            }
        }
    }

    /**
     * 设置消息摘要
     */
    override fun getContentSummary(rcVideoMessage: RcVideoMessage?): SpannableString {
        return SpannableString("[视频]")
    }

    override fun onItemClick(view: View?, i: Int, rcMessageContent: RcVideoMessage?, rcMessage: UIMessage?) {
        // Starts the player from the tapped view's context, passing the remote video URI as a
        // string.
        VideoPlayActivity.start(view!!.context, rcMessageContent?.remoteUri.toString())
    }
}
