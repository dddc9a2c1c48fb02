// Stand-in for the Baidu Mobile Statistics client (not served; an analytics service that can't be
// had here). Plain no-ops: nothing is recorded or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setDebugOn(boolean on) {
    }

    public static void autoTrace(Context context) {
    }
}
