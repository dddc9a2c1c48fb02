// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// a push notification's message.
package io.rong.push.notification;

import io.rong.push.RongPushClient;

public class PushNotificationMessage {
    private final RongPushClient.ConversationType conversationType;

    public PushNotificationMessage(RongPushClient.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }
}
