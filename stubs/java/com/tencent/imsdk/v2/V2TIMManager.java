// Stand-in for TIM's V2 entry point (the served imsdk is native and needs Tencent's server): only the signalling
// manager that the app reaches through it.
package com.tencent.imsdk.v2;

public abstract class V2TIMManager {

    public static V2TIMSignalingManager getSignalingManager() {
        return V2TIMSignalingManager.getInstance();
    }
}
