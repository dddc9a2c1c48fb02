/*
 * Reuses the Rong IM conversation list screen and only swaps in SubConversationListAdapter, so
 * that adapter alone decides which conversations appear.
 */
package com.norvebex.im.fragment

import android.content.Context

import com.norvebex.wwh.im.adapter.SubConversationListAdapter

import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imkit.widget.adapter.ConversationListAdapter

/**
 * 聊天列表：会话列表去掉系统会话和客服会话（SubConversationListAdapter）
 */
class ImConversationListFragment : ConversationListFragment() {

    override fun onResolveAdapter(context: Context): ConversationListAdapter {
        return SubConversationListAdapter(context)
    }
}
