/*
 * Holds the key names for one SharedPreferences file, opened through SPUtils under FILE_NAME, and
 * a small set of readers over it. Every reader first calls get() for that file and then reads one
 * key. Some entries hold int codes that the readers compare to fixed values rather than storing
 * booleans.
 */
package com.norvebex.base.utils

import com.blankj.utilcode.util.SPUtils

//全局常量
class SP {

    companion object {
        /**
         * Every reader here opens the file by this name, so renaming it leaves values saved
         * earlier behind in the old file.
         */
        val FILE_NAME = "com_norvebex_sp"
        const val isFront = "IS_FRONT"
        const val IS_HELLO = "isHello"
        const val IS_VIP = "IS_VIP"
        const val IS_REAL = "IS_REAL"
        const val NS_NEW_REDIO = "NS_NEW_REDIO"//新电台通知
        const val NS_RADIO_ENROLL = "NS_RADIO_ENROLL"
        const val NS_PRIVATE_CHAT = "NS_PRIVATE_CHAT"//私信通知
        const val NS_SOUND = "NS_SOUND"//声音
        const val NS_SHOCK = "NS_SHOCK"
        const val NS_GIVE_LIKE = "NS_GIVE_LIKE"//点赞
        const val NS_COMMENT = "NS_COMMENT"//评论
        const val NS_VIEW_REQUEST = "NS_VIEW_REQUEST"//看我请求
        const val NS_INVITE_CODE = "NS_INVITE_CODE"//邀请会员
        const val REAL_STATUS = "REAL_STATUS"// -1无【只显示申请】 0申请但未通过 1已通过
        const val REFRESH_TOKEN = "REFRESH_TOKEN"
        const val REAL_GODDESS = "REAL_GODDESS"//实名=1; 爱神=2; 实名和爱神=0
        const val IS_SHOW_ENVELOPE = "IS_SHOW_ENVELOPE"//是否显示红包(0不显示 1:显示)
        const val IS_GODDESS = "IS_GODDESS"

        const val GIFT_DATA = "GIFT_DATA"
        const val FIRST_LAUNCH_APP = "FIRST_LAUNCH_APP"
        const val NOTIFY_MESSAGE_OPEN = "NOTIFY_MESSAGE_OPEN"//系统消息是否接受
        const val NOTIFY_MESSAGE_OPEN_RY_ID = "NOTIFY_MESSAGE_OPEN_RY_ID"//系统消息有无新消息
        const val NOTIFY_MESSAGE_OPEN_RY_NAME = "NOTIFY_MESSAGE_OPEN_RY_NAME"//系统消息有无新消息
        const val RY_SYSTEM_TARGE_ID = "RY_SYSTEM_TARGE_ID"//系统消息 接收id
        const val INVITE_CODE = "INVITE_CODE" //邀请码
        const val SALESMAN_CODE = "SALESMAN_CODE" //销售码
        const val USER_EMAIL = "USER_EMAIL" //邮箱
        const val USER_IMAGE = "USER_IMAGE_NORVEBEX" //头像
        const val USER_NAME = "USER_NAME_NORVEBEX" //昵称
        const val USER_SEX = "USER_SEX_NORVEBEX" //性别
        const val TOKEN = "TOKEN_NORVEBEX"
        const val RY_TOKEN = "RY_TOKEN"
        const val RY_USER_ID = "RY_USER_ID"
        const val USER_ID = "USER_ID_NORVEBEX"


        const val USER_QQ = "USER_QQ"
        const val USER_MOBILE = "USER_MOBILE"
        const val USER_WECHAT = "USER_WECHAT"
        const val UID = "UID"
        const val USER_SIG = "USER_SIG"
        const val USER_FACE = "USER_FACE"


        const val USER_LATITUDE = "USER_LATITUDE"//纬度
        const val USER_LONGTITUTE = "USER_LONGTITUTE"//经度


        /**
         * STATUS has its own entry. LOGIN_STATUS is the "status" entry that the login answers fill.
         */
        const val STATUS = "STATUS" //是否启动页面过
        const val LOGIN_STATUS = "status" //是否登陆过

        /**
         * Nothing is cached here; each call asks SPUtils for the instance belonging to FILE_NAME.
         */
        fun get(): SPUtils {
            return SPUtils.getInstance(FILE_NAME)
        }


        fun getToken(): String? = get().getString(TOKEN)

        /**
         * A stored 2 gives true and a stored 1 gives false; a missing entry reads as SPUtils'
         * default int of -1, so it also gives false.
         */
        fun isGirl(): Boolean = get().getInt(USER_SEX) == 2

        fun getUserId(): Int = com.norvebex.base.utils.SP.get().getInt(USER_ID)


        /**
         * Only a stored 1 counts as VIP; 0, any other code or a missing entry gives false.
         */
        fun isVip(): Boolean = com.norvebex.base.utils.SP.get().getInt(IS_VIP) == 1
    }
}
