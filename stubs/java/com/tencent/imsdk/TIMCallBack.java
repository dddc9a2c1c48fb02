// Stand-in for the TIM IM SDK's result callback (the served imsdk is native and needs Tencent's server).
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
