// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the push manager. The push service is not here: a vendor token goes nowhere, and a notification click is not
// relayed anywhere.
package io.rong.push;

import android.content.Context;

import io.rong.push.notification.PushNotificationMessage;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void onReceiveToken(Context context, PushType type, String token) {
    }

    public void onNotificationMessageClicked(Context context, PushType type, PushNotificationMessage message) {
    }
}
