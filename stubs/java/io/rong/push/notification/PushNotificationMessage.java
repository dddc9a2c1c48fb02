// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// a push notification's message: the conversation it belongs to.
package io.rong.push.notification;

import io.rong.push.RongPushClient;

public class PushNotificationMessage {
    private final RongPushClient.ConversationType conversationType;
    private final String targetId;

    public PushNotificationMessage(RongPushClient.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
