// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the providers that draw list items: MessageProvider draws one kind of message content in a conversation
// (registered with RongIM.registerMessageTemplate, keyed by its @ProviderTag), ConversationProvider draws one
// conversation type in the conversation list (RongIM.registerConversationTemplate, keyed by @ConversationProviderTag).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {
    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {
        public abstract void bindView(View view, int position, T content, UIMessage message);

        /** The text the conversation list shows for a latest message of this kind. */
        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        public void onItemLongClick(View view, int position, T content, UIMessage message) {
        }
    }

    interface ConversationProvider<T> extends IContainerItemProvider {
        void bindView(View view, int position, T data);
    }
}
