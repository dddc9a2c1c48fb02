/*
 * Holds compile-time constants: identifiers for external SDK setup and one conversation target id.
 */
package com.norvebex.wwh.im.utils;

public class MyConstants {
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";//微信appId
    public static final String TIM_APP_KEY = "YOUR_TIM_APP_KEY";//腾讯云AppKey
    public static final int TIM_APP_ID = 0;//腾讯云AppId
    public static final String TARGET_ID = "2944ec17f3672e36f96cc2fb33fe2a5d";//客服id
}
