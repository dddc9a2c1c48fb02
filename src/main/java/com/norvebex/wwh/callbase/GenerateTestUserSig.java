package com.norvebex.wwh.callbase;

import com.norvebex.wwh.im.utils.MyConstants;

/**
 * 通话用的 SDKAppID。UserSig 由服务器签发（ApiRequest.getUserSig），客户端不持有密钥。
 */
public class GenerateTestUserSig {

    /**
     * 腾讯云应用的 SDKAppID
     */
    public static final int SDKAPPID = MyConstants.TIM_APP_ID;
}
