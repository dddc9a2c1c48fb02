// Stand-in for the vivo push client (not served; a push service that can't be had here).
// Plain no-op: push is never turned on and the listener is never called.
package com.vivo.push;

import android.content.Context;

public class PushClient {

    public interface IPushActionListener {
        void onStateChanged(int state);
    }

    private static PushClient sInstance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient();
        }
        return sInstance;
    }

    public void turnOnPush(IPushActionListener listener) {
    }
}
