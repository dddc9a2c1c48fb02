/*
 * Collects the backend endpoint addresses as compile-time string constants, built with string
 * templates from a host alias and an API version segment. DOMAIN, DOMAIN_ADM and DOMAIN_HELP are
 * aliases that point at the release hosts. Most endpoints interpolate those aliases, so pointing
 * an alias at its _DEV counterpart moves every derived endpoint at once. The socket addresses,
 * H5_DEV, XIN_YONG and the statement pages are written out in full and do not follow the aliases.
 * waterMark is the only computed member, and nothing here holds mutable state.
 */
package com.norvebex.base.http

/**
 * Never needs an instance, because every member lives in the companion object below.
 */
class Url {
    /**
     * Const vals declared in a companion object become static fields of Url for Java callers, so
     * Kotlin and Java both read them as Url.NAME.
     */
    companion object {
        /**
         * 域名
         */
        const val DOMAIN_ADM_DEV = "https://dev.admin.demoapp.example"
        /**
         * The dev API host uses plain http, while the dev admin host above uses https.
         */
        const val DOMAIN_DEV = "http://v2-0-1.demodev.example"

        /**
         * Help-site host for dev, which only H5_DEV references directly.
         */
        const val DOMAIN_HELP_DEV = "http://help.demodev.example"
        /**
         * The three release hosts that the aliases below currently select.
         */
        const val DOMAIN_ADM_REL = "https://admin.demoapp.example"
        const val DOMAIN_REL = "https://app-api.demoapp.example"
        const val DOMAIN_HELP_REL = "https://m.help.demoapp.example"
        /**
         * Changing an alias changes every constant built from it, but const values are inlined
         * where they are used, so the modules that read them must be recompiled. For example,
         * SUBMIT_SALESMAN_CODE becomes DOMAIN_ADM_REL + "/api/remember".
         */
        const val DOMAIN_ADM = DOMAIN_ADM_REL
        const val DOMAIN = DOMAIN_REL
        const val DOMAIN_HELP = DOMAIN_HELP_REL
        /**
         * 版本号
         */
        const val VERSION = "v1"
        /**
         * Endpoints mix the v1 and v2 path segments per endpoint, so the segment is part of each
         * address's identity and is not a global switch.
         */
        const val VERSION_2 = "v2"
        /**
         * 登录接口
         */
        const val LOGIN = "$DOMAIN/$VERSION/login"
        /**
         * 提交业务员码
         */
        const val SUBMIT_SALESMAN_CODE = "$DOMAIN_ADM/api/remember"



        /**
         * 一键登录
         */
        const val ONE_PASS_LOGIN = "$DOMAIN/$VERSION_2/localMobileLogin"

        /**
         * 第三方登录接口
         */
        const val OAUTH_QQ = "$DOMAIN/$VERSION_2/OAuth/qq"
        /**
         * The third-party sign-in endpoints all sit under the v2 segment, as does the
         * phone-binding call that follows them.
         */
        const val LOGIN_OAUTH_WX = "$DOMAIN/$VERSION_2/OAuth/wx"
        /**
         * 第三方登录绑定手机号
         */
        const val OAUTH_BIND_PHONE_NUM = "$DOMAIN/$VERSION_2/register/OAuth"


        /**
         * 返回图片水印处理参数
         */
        val waterMark: String
            /**
             * The getter is renamed for the JVM because the function below already has the JVM
             * signature getWaterMark(), and the default getter name would clash with it. Java
             * callers use Url.Companion.waterMark() or Url.Companion.getWaterMark().
             */
            @JvmName("waterMark") get() = getWaterMark()

        /**
         * Returns a query suffix that starts with "?", so it must be appended to an image URL that
         * has no query string of its own.
         */
        fun getWaterMark(): String {
            if (DOMAIN == DOMAIN_DEV) {
            }
            // This is the only return path, so every caller gets the same suffix whichever host
            // DOMAIN selects.
            return   "?x-oss-process=image/auto-orient,1/watermark,image_c2h1aXlpbi53ZWJwP3gtb3NzLXByb2Nlc3M9aW1hZ2UvcmVzaXplLFBfMjAvY29udHJhc3QsMTAw,g_east,x_1,y_10"
        }
        /**
         * WebSocket 地址
         */
        const val WS_DEV = "ws://203.0.113.10:9502"
        /**
         * The socket addresses are literal IP and port pairs and are not derived from DOMAIN, so
         * switching hosts does not switch the socket target.
         */
        const val WS_REL = "ws://203.0.113.20:9502"

        /**
         * A fixed literal address, independent of every host alias.
         */
        const val XIN_YONG = "http://www.baidu.com"

        /**
         * Ends with "x-sessionId=", so callers append the session id directly. For example, a
         * session id of abc gives ".../chat/push?x-sessionId=abc".
         */
        const val H5_REL = "$DOMAIN_HELP/chat/push?x-sessionId="

        /**
         * Bound to DOMAIN_HELP_DEV and not to the alias, so picking between H5_REL and H5_DEV is
         * an explicit choice at the call site.
         */
        const val H5_DEV = "$DOMAIN_HELP_DEV/chat/push?x-sessionId="

        /**
         * FEEDBACK, SHARE_GET and INNER_EXCHANGE are help-site pages that follow the DOMAIN_HELP
         * alias.
         */
        const val FEEDBACK = "$DOMAIN_HELP/feedback"

        /**
         * The share page is built on the help host, not the API host.
         */
        const val SHARE_GET = "$DOMAIN_HELP/share/index"

        /**
         * Uses a mixed-case path segment taken as written, with no version segment.
         */
        const val INNER_EXCHANGE = "$DOMAIN_HELP/InnerExchange/input"

        /**
         * 注册接口
         */
        const val REGISTER = "$DOMAIN/$VERSION_2/register"

        /**
         * 注册信息的验证码接口
         */
        const val REGISTER_SMS_CODE = "$DOMAIN/$VERSION_2/register/sms"

        /**
         * The location options endpoint stays on v1 even though registration, which sits next to
         * it, uses v2.
         */
        const val GET_ADDRESS = "$DOMAIN/$VERSION/option/location"


        /**
         * 用户信息拿取
         */
        const val USER_INFO = "$DOMAIN/$VERSION_2/userInfo"

        //刷新token
        const val TOKEN_REFRESH = "$DOMAIN/$VERSION_2/token/refresh"

        //上报地址
        const val REPORT_LOCATION = "$DOMAIN/$VERSION_2/report/userLocation"

        // 拿用户资料
        const val PERSON_SIMPLE_INFO = "$DOMAIN/$VERSION_2/person/simple"
        // 用户列表
        const val USER_LIST = "$DOMAIN/$VERSION_2/userTribe"



        /**
         * 礼物支付
         */
        const val PAY_GIFT = "$DOMAIN/$VERSION_2/gift/payment"
        /*提交用户评价*/
        const val COMMENT_USER = "$DOMAIN/$VERSION/peopleEvaluate"

        /**
         * 拿去用户信息
         */

        const val GET_USER_INFO = "$DOMAIN/$VERSION/chat/userInfo"
        /**
         * 拿取判断是否具备接通视频（语音）的权限
         */
        const val CHECK_CONNECT_MIC_PERMISSION = "$DOMAIN/$VERSION/chat/hasPrivateChat"

        /**
         * 领取优惠券
         */
        const val COUPON_RECV = "$DOMAIN/$VERSION/coupon/recv"

        /**
         * 查询优惠券
         */
        const val QUERY_COUPON_GOLD_REN_PG = "$DOMAIN/$VERSION/coupon/query"

        //聊天用户ID转换
        const val RY_USERID_TO_USERID = "$DOMAIN/$VERSION/chat/userId"

        // 拿去配置数据
        const val CUSTOM_CONFIG = "$DOMAIN/$VERSION_2/customConfig/auth"
        // 聊天标签
        const val CHAT_LABEL = "$DOMAIN/$VERSION/chat/label"

        // 檢查產品版本
        const val CHECK_VERSION = "$DOMAIN/$VERSION_2/checkAppVersion"

        // 發送日志
        const val APP_LOG = "$DOMAIN/$VERSION_2/report/appLog"

        //开启房间
        const val CHATTER_OPEN = "$DOMAIN/$VERSION_2/chatter/open"
        //取得userSig
        const val USER_SIG = "$DOMAIN/$VERSION_2/chatter/userSig"
        //推送
        const val CHATTER_PUSH = "$DOMAIN/$VERSION_2/chatter/push"
        //查询房间
        const val CHATTER_QUERY = "$DOMAIN/$VERSION_2/chatter/query"
        //关闭房间
        const val CHATTER_CLOSE = "$DOMAIN/$VERSION_2/chatter/close"
        //结束节目
        const val END_PROGRAM_SIGN = "$DOMAIN/$VERSION/program/end"
        //房间付费
        const val CHATTER_PAY = "$DOMAIN/$VERSION_2/chatter/payment"
        //入场VIP费用
        const val ADMISSION_VIP_FEE = "$DOMAIN/$VERSION_2/admissionVipFee"
        //取得房间列表
        const val CHATTER_LIST = "$DOMAIN/$VERSION_2/chatter/list"
        //修改性别
        const val GENDER = "$DOMAIN/$VERSION_2/gender"
        //货币开通打招呼
        const val GREET_CURRENCY = "$DOMAIN/$VERSION_2/openGreet/currency"
        //房间礼物
        const val CHATTER_GIFT = "$DOMAIN/$VERSION_2/chatter/gift"
        //打招呼权限
        const val GREET_POWER = "$DOMAIN/$VERSION_2/greet/power"
        //拿去打招呼的接口
        const val REPORT_HELLO = "$DOMAIN/$VERSION_2/greet"
        //连接
        const val CONNECT = "$DOMAIN/$VERSION_2/chatter/connect"
        //节目报名
        const val PROGRAM_SIGN = "$DOMAIN/$VERSION_2/programSign"
        //退出连接
        const val EXIT = "$DOMAIN/$VERSION_2/chatter/exit"

        // 解锁相册图片
        const val APPLY_ALBUM = "$DOMAIN/$VERSION_2/openAlbum/picture"
        // 上传相册
        const val UPLOAD_ALBUM = "$DOMAIN/$VERSION_2/album"
        // 上传相册视频
        const val UPLOAD_ALBUM_VIDEO = "$DOMAIN/$VERSION_2/album/video"
        // 阅后即焚
        const val ALBUM_BURN = "$DOMAIN/$VERSION/albumBurn"
        // 评论开关
        const val COMMENT_SWITCH = "$DOMAIN/$VERSION/activity/cmntSwitch"
        // 社交账号
        const val SEND_ACCOUNT = "$DOMAIN/$VERSION/socialAccount"
        // 相册费用
        const val ALBUM_FEE = "$DOMAIN/$VERSION/albumFee"

        // 相册申请审核
        const val REVIEW_ALBUM_APPLY = "$DOMAIN/$VERSION/review/albumApply"
        // 阅后即焚相册申请审核
        const val REVIEW_BURN_ALBUM_APPLY = "$DOMAIN/$VERSION/review/burnAlbumApply"
        // 發請求獲取簽名
        const val UPLOAD_SIGN_VIDEO = "$DOMAIN/$VERSION/uploadSign/video"
        //用户详细资料
        const val PERSON_DETAIL_INFO = "$DOMAIN/$VERSION_2/person/"
        // 联系方式
        const val QQ_WECHAT = "$DOMAIN/$VERSION_2/user/contact"
        // 隐私协议
        const val PRIVACY_POLICY = "https://m.demoapp.example/statement/privacy.html"
        // 用戶注銷
        const val UNREGISTER_ACCOUNT = "$DOMAIN/$VERSION_2/cancelAccount"

        // 用戶協議
        const val USER_AGREEMENT = "https://m.demoapp.example/statement/proText.html"
        // 使用規範
        const val USAGE_SPECIFICATION = "https://m.demoapp.example/statement/proText.html#use-rule"
        // 拿场景列表
        const val ACTIVITY_LIST = "$DOMAIN/$VERSION_2/blog"
        /**
         * ACTIVITY_TOP sits beside ACTIVITY_LIST under v2. Several nearby constants, such as
         * CHAT_INFO, USER_BLOG, BLOG_ARTICLE and PERSON_DETAIL_INFO, end with "/" so that an id
         * can be appended directly. Appending a second "/" would produce an empty path segment.
         */
        const val ACTIVITY_TOP = "$DOMAIN/$VERSION_2/blogLabel"

        // 聊天信息
        const val CHAT_INFO = "$DOMAIN/$VERSION_2/chatInfo/"

        // 头像
        const val AVATAR = "$DOMAIN/$VERSION_2/avatar"

        //取得标签和轮播
        const val BLOG_LABEL_AND_SLIDE = "$DOMAIN/$VERSION_2/blogLabelAndSlide"

        /**
         * Wallet base path on v1. WALLET_TRANS extends the same path with "/trans".
         */
        const val GET_MONEY = "$DOMAIN/$VERSION/wallet"
        /**
         * The gold package list also sits on v1, separate from VIP_PACKAGE.
         */
        const val GET_MONEY_LIST = "$DOMAIN/$VERSION/goldPackage"

        // 取別人場景
        const val USER_BLOG = "$DOMAIN/$VERSION_2/userBlog/"
        // 點贊
        const val LIKE_PEOPLE = "$DOMAIN/$VERSION/people/like"
        // 场景评论
        const val ACTIVITY_COMMENT = "$DOMAIN/$VERSION/activityComment"
        // 用户评价
        const val USER_COMMENT = "$DOMAIN/$VERSION/evaluate/"
        //场景费用
        const val ACTIVITY_FEE = "$DOMAIN/$VERSION/activityFee"
        //提交回复
        const val ACTIVITY_COMMENT_REPLY = "$DOMAIN/$VERSION/activityComment/reply"
        //黑名单
        const val BLACK_USER = "$DOMAIN/$VERSION/blackUser"
        //场景点赞
        const val ACTIVITY_LIKE = "$DOMAIN/$VERSION/activityLike"
        //删除场景
        const val DELETE_ACTIVITY = "$DOMAIN/$VERSION/activity"
        // 博客文章
        const val BLOG_ARTICLE = "$DOMAIN/$VERSION_2/blogArticle/"

        //系统消息
        const val SYS_MESSAGE = "$DOMAIN/$VERSION/sysMessage"

        //相冊排序
        const val ALBUM_SORT = "$DOMAIN/$VERSION/album/sort"
        // 申请邀请码
        const val APPLY_INVITE_CODE = "$DOMAIN/$VERSION_2/applyInviteCode"
        // 获取邀请码
        const val GET_INVITE_CODE = "$DOMAIN/$VERSION_2/inviteCode"
        // 校验邀请码
        const val CHECK_INVITE_CODE = "$DOMAIN/$VERSION_2/perfect/inviteCode"

        // get ali key
        const val ALISTS_SIGNATURE = "$DOMAIN/$VERSION/aliSts/signature"
        // vip包資料
        const val VIP_PACKAGE = "$DOMAIN/$VERSION/vipPackage"
        // 钱包流水
        const val WALLET_TRANS = "$DOMAIN/$VERSION/wallet/trans"
        // VIP解锁相册
        const val VIP_UNLOCK_INFO = "$DOMAIN/$VERSION/openAlbum/privilege"
        // VIP解锁私聊
        const val VIP_UNLOCK_CONTACT = "$DOMAIN/$VERSION/openPrivateChat/privilege"
        // 付费解锁私聊
        const val PAY_UNLOCK_CONTACT = "$DOMAIN/$VERSION/openPrivateChat"
        // 付费解锁联系方式
        const val PAY_UNLOCK_CONVERSATION = "$DOMAIN/$VERSION/openContact"
        // 货币解锁相册
        const val PAY_UNLOCK_ALBUM = "$DOMAIN/$VERSION/openAlbum/currency"
        // VIP解锁联系方式
        const val VIP_UNLOCK_CHAT = "$DOMAIN/$VERSION/openContact/privilege"

        // 语音付费
        const val PAY_AUDIO = "$DOMAIN/$VERSION_2/audio/payment"
        // 视频付费
        const val PAY_VIDEO = "$DOMAIN/$VERSION_2/video/payment"
        // 发送现金券
        const val SEND_COUPON_CASH_REN_PG = "$DOMAIN/$VERSION/coupon/cash"
        // 发送金币券
        const val SEND_COUPON_GOLD_REN_PG = "$DOMAIN/$VERSION/coupon/gold"
    }
}
