// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the SDK's log helper, writing to android.util.Log.
package io.rong.common;

import android.util.Log;

public class RLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
