// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// push payload helpers. A vendor notification's content is the IM's JSON
//     {"rc":{"conversationType":<1 private, 6 system>,"targetId":"<conversation target id>"}}
package io.rong.push.core;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {
    /** The push message a vendor payload carries, or null when it carries none. */
    public static PushNotificationMessage transformToPushMessage(String content) {
        if (content == null) return null;
        try {
            JSONObject rc = new JSONObject(content).getJSONObject("rc");
            int type = rc.getInt("conversationType");
            RongPushClient.ConversationType conversationType = type == 1 ? RongPushClient.ConversationType.PRIVATE
                    : type == 6 ? RongPushClient.ConversationType.SYSTEM : null;
            return conversationType == null ? null : new PushNotificationMessage(conversationType, rc.optString("targetId"));
        } catch (JSONException e) {
            return null;
        }
    }
}
