package com.norvebex.wwh.constants

/**
 * 全局常量
 */
object MyConstants {
    /**
     * Retrofit 的接口地址，须以 "/" 结尾
     */
    val BASE_URL = "https://app-api.example/"

    val WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID"//微信appId

    const val TARGET_ID = "2944ec17f3672e36f96cc2fb33fe2a5d"//客服id

    val BUSINESS_ID = "YOUR_QUICKLOGIN_BUSINESS_ID"//网易一键登录业务id

    /**
     * 长连接消息的 cmd：礼物
     */
    val giftCmd = "gift"

    /**
     * 广播 action：收到礼物、一对一邀请、推荐用户卡片（附带 "message"：长连接原始消息）
     */
    val gift = "com.norvebex.wwh.gift"
    val oneToOne = "com.norvebex.wwh.oneToOne"
    val detail = "com.norvebex.wwh.detail"
}
