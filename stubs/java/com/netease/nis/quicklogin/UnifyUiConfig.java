// Stand-in for the NetEase QuickLogin sign-in screen configuration (not served; the sign-in
// service can't be had here). The app only passes it to QuickLogin.setUnifyUiConfig; the app's own
// maker of it (widget.QuickLoginUiConfig) is missing, so only Builder().build() is given here.
package com.netease.nis.quicklogin;

public class UnifyUiConfig {

    private UnifyUiConfig() {
    }

    public static class Builder {

        public UnifyUiConfig build() {
            return new UnifyUiConfig();
        }
    }
}
