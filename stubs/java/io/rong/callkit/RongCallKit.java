// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// CallKit. A call needs the call service, the microphone/camera and a renderer, none of which is here: no call is
// placed.
package io.rong.callkit;

import android.content.Context;
import android.util.Log;

public class RongCallKit {
    public enum CallMediaType {CALL_MEDIA_TYPE_AUDIO}

    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        Log.w("RongCallKit", "no call service here: " + mediaType + " call to " + targetId + " not placed");
    }
}
