// Stand-in for TIM's V2 result callback (the served imsdk is native and needs Tencent's server).
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onError(int code, String desc);

    void onSuccess();
}
