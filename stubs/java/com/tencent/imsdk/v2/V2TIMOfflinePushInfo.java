// Stand-in for TIM's offline-push settings of a signal (the served imsdk is native); no push is sent here.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
