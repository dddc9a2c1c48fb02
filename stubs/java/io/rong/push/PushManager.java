// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the push manager. There is no push server: a vendor token goes nowhere. A notification click is handed to the
// app's push receiver (the receiver its manifest declares that extends PushMessageReceiver).
package io.rong.push;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void onReceiveToken(Context context, PushType type, String token) {
    }

    public void onNotificationMessageClicked(Context context, PushType type, PushNotificationMessage message) {
        try {
            ActivityInfo[] receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            for (ActivityInfo info : receivers == null ? new ActivityInfo[0] : receivers) {
                Class<?> receiver = Class.forName(info.name);
                if (PushMessageReceiver.class.isAssignableFrom(receiver)) {
                    ((PushMessageReceiver) receiver.getDeclaredConstructor().newInstance())
                            .onNotificationMessageClicked(context, type, message);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
