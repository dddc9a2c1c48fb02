// Stand-in for the ShareInstall install-attribution client (not served; an attribution service
// that can't be had here). Plain no-op: no install is attributed.
package com.sh.sdk.shareinstall;

import android.content.Context;

public class ShareInstall {

    private static final ShareInstall INSTANCE = new ShareInstall();

    private ShareInstall() {
    }

    public static ShareInstall getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
