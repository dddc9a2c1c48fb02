// Stand-in for the TIM IM SDK's init settings (the served imsdk is native and needs Tencent's server).
// Nothing here logs or checks the app id, so both settings are taken and dropped.
package com.tencent.imsdk;

public class TIMSdkConfig {

    public TIMSdkConfig(int sdkAppId) {
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        return this;
    }
}
