// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the cache key of a conversation.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class ConversationKey {
    private final String key;

    private ConversationKey(String key) {
        this.key = key;
    }

    public static ConversationKey obtain(String targetId, Conversation.ConversationType type) {
        return new ConversationKey(type.getName() + ":" + targetId);
    }

    public String getKey() {
        return key;
    }
}
