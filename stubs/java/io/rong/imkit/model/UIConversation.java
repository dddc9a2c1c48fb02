// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// a conversation as the conversation list draws it. The title is the cached name of the target (RongUserInfoManager,
// filled by RongIM.refreshUserInfoCache), else its id; the icon is the cached portrait.
package io.rong.imkit.model;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.RongContext;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private final Conversation conversation;
    private final UserInfo info;
    private String title;

    private UIConversation(Conversation conversation) {
        this.conversation = conversation;
        info = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
        this.title = info != null && info.getName() != null ? info.getName() : String.valueOf(conversation.getTargetId());
    }

    public static UIConversation obtain(Conversation conversation) {
        return new UIConversation(conversation);
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public void setUIConversationTitle(String title) {
        this.title = title;
    }

    public Uri getIconUrl() {
        return info == null ? null : info.getPortraitUri();
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }

    /** The latest message's summary, from the provider registered for its content. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Spannable getConversationContent() {
        MessageContent content = conversation.getLatestMessage();
        if (content == null) return new SpannableString("");
        Spannable summary = RongContext.getInstance().getMessageTemplate(content.getClass()).getContentSummary(content);
        return summary != null ? summary : new SpannableString("");
    }
}
