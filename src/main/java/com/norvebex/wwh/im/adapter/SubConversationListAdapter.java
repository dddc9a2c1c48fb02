/*
 * Filters the conversations added to this list and adjusts titles while rows are bound. Both add
 * overloads drop a conversation whose type is SYSTEM or whose target id is "service" before it
 * reaches the parent list, so such entries never get a row. bindView lets the parent bind first,
 * then gives one fixed target id a fixed title and clears any other title longer than 10
 * characters.
 */
package com.norvebex.wwh.im.adapter;

import android.content.Context;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

public class SubConversationListAdapter extends ConversationListAdapter {

    public SubConversationListAdapter(Context context) {
        super(context);
    }


    /**
     * 过滤系统会话和 service 会话
     *
     * @param uiConversation
     * @param position
     */
    @Override
    public void add(UIConversation uiConversation, int position) {

        if (uiConversation.getConversationType() == Conversation.ConversationType.PRIVATE) {

        }

        if (uiConversation.getConversationType() == Conversation.ConversationType.SYSTEM) {
            return;
        }

        // equals is called on the target id itself, so this check needs a non-null id; both
        // overloads apply the same two filters in the same order.
        if (uiConversation.getConversationTargetId().equals("service")) {
            return;
        }

        super.add(uiConversation, position);
    }

    /**
     * 过滤系统会话和 service 会话
     *
     * @param uiConversation
     */
    @Override
    public void add(UIConversation uiConversation) {
        if (uiConversation.getConversationType() == Conversation.ConversationType.SYSTEM) {
            return;
        }

        if (uiConversation.getConversationTargetId().equals("service")) {
            return;
        }

        super.add(uiConversation);
    }

    /**
     * 客服会话显示固定标题，过长的标题清空
     *
     * @param holder
     * @param position
     * @param data
     */
    @Override
    protected void bindView(View holder, int position, UIConversation data) {
        super.bindView(holder, position, data);
        if (data.getConversationTargetId().equals("2944ec17f3672e36f96cc2fb33fe2a5d")) {
            data.setUIConversationTitle("颜值客服");
        } else {
            // Example: a 12-character title is replaced with an empty string, while a 10-character
            // title is kept.
            if (data.getUIConversationTitle().length() > 10) {
                data.setUIConversationTitle("");
            }
        }
    }

}
