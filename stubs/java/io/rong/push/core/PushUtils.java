// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// push payload helpers. The payload format belongs to the push service, which is not here: no payload converts.
package io.rong.push.core;

import io.rong.push.notification.PushNotificationMessage;

public class PushUtils {
    /** The push message a vendor payload carries, or null when it carries none. */
    public static PushNotificationMessage transformToPushMessage(String content) {
        return null;
    }
}
