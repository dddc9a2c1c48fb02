/*
 * Builds unsent OkGo request objects for the app's HTTP API: each public method picks an HTTP verb
 * and an absolute URL, attaches form or query parameters from its arguments, and returns the
 * GetRequest, PostRequest, PutRequest or DeleteRequest builder with a String body type. Every
 * method starts from HttpHelper.obtain(mContext), so the only state an ApiRequest holds is the
 * optional context given to the companion's obtain. No method here executes a call. The caller can
 * add further parameters to the returned builder, then runs it and parses the String result. A few
 * values come from outside the arguments when the builder is made: the current time in appLog,
 * DeviceId.get() in the third-party login and bind methods, and HttpHelper.REFRESH_TOKEN in
 * postTokenRefresh.
 */
package com.norvebex.base.http

import com.lzy.okgo.request.DeleteRequest
import com.lzy.okgo.request.GetRequest
import com.lzy.okgo.request.PostRequest
import com.lzy.okgo.request.PutRequest
import com.norvebex.base.utils.DeviceId
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The primary constructor is private, so instances come only from the companion's obtain
 * functions; the no-argument path leaves mContext null.
 */
class ApiRequest private constructor() {

    /**
     * Assigned only by the secondary constructor and read only as the argument to
     * HttpHelper.obtain, so every builder made by one instance gets the same context object, or
     * null.
     */
    private var mContext: Any? = null

    /**
     * Delegates to the private primary constructor first, then stores the context; passing null
     * gives an object equivalent to obtain().
     */
    private constructor(context: Any?) : this() {
        mContext = context
    }

    companion object {

        /**
         * Each call returns a new ApiRequest, so no instance is shared and no request state
         * carries over between callers.
         */
        fun obtain(context: Any?): ApiRequest =
            ApiRequest(context)


        fun obtain(): ApiRequest =
            ApiRequest()
    }

    /**
     * 提交业务员码
     */
    fun postSubmitSalesmanCode(d_user: String, value: String): PostRequest<String> {
        // Posts to a different host from every other method in this class; the string templates on
        // these non-null parameters leave the values unchanged.
        return HttpHelper.obtain(mContext)
            .post("https://partner.example/api/remember")
            .params("d_user", "$d_user")
            .params("value", "$value")
    }

    /**
     * 上报APP异常日志
     */
    fun appLog(
        phoneType: String,
        version: String,
        content: String
    ): PostRequest<String> {
        // osType is fixed to android, and exceptionAt is stamped when this builder is created, not
        // when it is sent. The format uses SimpleDateFormat with the device's default time zone
        // and a 24-hour clock, so a failure at 9:05:03 PM is sent with the time part 21:05:03.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/report/appLog")
            .params("osType", "android") // 系统类型
            .params("phoneType", phoneType) // 手机类型
            .params("version", version) // APP版本号
            .params("content", content) // 异常内容
            .params(
                "exceptionAt",
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
            ) // 异常触发时间(yyyy-MM-dd HH:mm:ss)
    }

    /**
     * 用户注册
     */
    fun postRegister(
        mobile: String,
        longitude: String,// 经度
        latitude: String,// 纬度
        password: String,// 密码
        smsCode: String,// 验证码

        deviceId: String
    ): PostRequest<String> {
        // Every argument is sent unchanged under its own name. Here deviceId comes from the
        // caller, whereas the third-party login methods read DeviceId.get() themselves.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/register")
            .params("mobile", mobile)
            .params("longitude", longitude)
            .params("latitude", latitude)
            .params("password", password)
            .params("smsCode", smsCode)
            .params("deviceId", deviceId)
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/userInfo")
    }

    // 注销账号
    fun postUnregisterAccount(): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/cancelAccount")
    }

    /**
     * VIP套餐列表
     */
    fun getVipPackage(): GetRequest<String> {
        // This path uses v1 while the admission fee below uses v2; the version segment is part of
        // each hard-coded URL, so moving one endpoint to another version means editing that line
        // only.
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v1/vipPackage")
    }

    /**
     * 支付入会费用信息
     */
    fun getAdmissionVipFee(): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/admissionVipFee")
    }

    /**
     * 上传相册(图片)
     */
    fun postUploadAlbum(): PostRequest<String> {
        // The returned builder carries only the URL, so any image data has to be attached by the
        // caller; the video variant below follows the same pattern on /album/video.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/album")
    }

    /**
     * 上传相册(视频)
     */
    fun postUploadAlbumVideo(): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/album/video")
    }

    /**
     * 获取用户标签(聊天对方)
     */
    fun getUserLabel(ry_userid: String): GetRequest<String> {
        // ry_userid becomes the last path segment, so getUserLabel("42") requests
        // /v1/chat/label/42. getChatInfo, getUserComment, getBlogArticle, getPersonDetailInfo and
        // the two chat lookups near the end build their URLs by the same concatenation.
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v1/chat/label/" + ry_userid)
    }

    /**
     * 获取动态列表
     */
    fun getActivityList(page: String, limit: String, activeTime: String, viewSex: String, city: String, online: String, label: String): GetRequest<String> {
        // Argument names differ from the wire keys: activeTime is sent as sort and viewSex as sex.
        // Every value, including page and limit, is a String passed through unchanged.
        return HttpHelper.obtain(mContext).get("https://app-api.example/v2/blog")
            .params("sort", activeTime)
            .params("sex", viewSex)
            .params("page", page)
            .params("limit", limit)
            .params("city", city)
            .params("online", online)
            .params("label", label)
    }

    /**
     * 获取动态顶部
     */
    fun getActivityTop(): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/blogLabel")
    }

    /**
     * 获取社聊列表(每页10条)
     */
    fun getChatterList(page: Int): GetRequest<String> {
        // Only page varies; limit is fixed at the Int 10 here, so changing the page size means
        // editing this call rather than its callers.
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/chatter/list")
            .params("page", page)
            .params("limit", 10)
    }

    /**
     * 查询社聊
     */
    fun queryChatter(): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/chatter/query")
    }

    /**
     * 开启社聊
     */
    fun openChatter(): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/chatter/open")
    }

    /**
     * 关闭社聊
     */
    fun closeChatter(roomId: String): PostRequest<String> {
        // Every call here that targets a chat room (closeChatter, payGift, payMent, connect, push
        // and exit) sends the room under the same roomId key.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/chatter/close")
            .params("roomId", roomId)
    }

    /**
     * 获取社聊UserSig
     */
    fun getUserSig(): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/chatter/userSig")
    }

    /**
     * 检查APP版本
     */
    fun checkVersion(version: String): GetRequest<String> {
        // The version string is passed in rather than read here, so the caller decides which
        // version is reported.
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/checkAppVersion")
            .params("version", version)
    }

    /**
     * 获取礼物列表
     */
    fun getGiftList(): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/chatter/gift")
    }

    /**
     * 获取动态标签和轮播图
     */
    fun getBlogLabelAndSlide(): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/blogLabelAndSlide")
    }

    /**
     * 动态 - 动态点赞
     */
    fun postActivityLike(
        activity_id: String
    ): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/activityLike")
            .params("activity_id", activity_id)
    }

    /**
     * 动态 - 动态评论
     */
    fun postActivityComment(
        activity_id: String,
        comment: String,
        commentType: String
    ): PostRequest<String> {
        // commentType is passed through as given; postActivityCommentReply differs by sending
        // comment_user_id in its place and posting to the /reply path.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/activityComment")
            .params("activity_id", activity_id)
            .params("comment", comment)
            .params("commentType", commentType)
    }

    /**
     * 动态 - 动态回复
     */
    fun postActivityCommentReply(
        activity_id: String,
        comment: String,
        comment_user_id: String// 回复给谁
    ): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/activityComment/reply")
            .params("activity_id", activity_id)
            .params("comment", comment)
            .params(
                "comment_user_id",
                comment_user_id
            ) // 回复给谁
    }

    /**
     *  获取QQ微信联系方式
     */
    fun getQQWechat(): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/user/contact")
    }

    /**
     * 节目报名
     */
    fun postProgramSign(activity_id: String, image: String): PostRequest<String> {
        // image is a String sent as an ordinary form field rather than as a file part.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/programSign")
            .params("activity_id", activity_id)
            .params("image", image)
    }

    /**
     * 结束节目报名
     */
    fun putEndProgramSign(activity_id: String): PutRequest<String> {
        // This is one of five PUT builders in the class, alongside putCommentSwitch,
        // putCheckInviteCode, putCouponRecv and putAlbumSort.
        return HttpHelper.obtain(mContext)
            .put("https://app-api.example/v1/program/end")
            .params("activity_id", activity_id)
    }

    /**
     * 拉黑用户
     */
    fun postBlackUser(user_id: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/blackUser")
            .params("user_id", user_id)
    }

    /**
     * 动态 -  屏蔽/关闭动态评论
     */
    fun putCommentSwitch(activity_id: String): PutRequest<String> {
        return HttpHelper.obtain(mContext)
            .put("https://app-api.example/v1/activity/cmntSwitch")
            .params("activity_id", activity_id)
    }

    /**
     * 动态 - 删除动态
     */
    fun deleteActivity(activity_id: String): DeleteRequest<String> {
        // This is the only DELETE builder in the class; activity_id is attached through params,
        // like in the other methods, rather than placed in the path.
        return HttpHelper.obtain(mContext)
            .delete("https://app-api.example/v1/activity")
            .params("activity_id", activity_id)
    }

    /**
     * 获取用户列表
     */
    fun getUserList(
        sex: String,
        city: String,
        online: String,
        option: String,
        page: String,
        limit: String,
        keyword: String
    ): GetRequest<String> {
        // All seven filters are Strings sent under their own names. Because keyword sits beside
        // the filters, a search and a filtered listing use this one endpoint.
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/userTribe")
            .params("sex", sex)
            .params("city", city)
            .params("online", online)
            .params("option", option)
            .params("page", page)
            .params("limit", limit)
            .params("keyword", keyword)
    }

    /**
     * 上报地址
     */
    fun postReportLocation(longitude: String, latitude: String): GetRequest<String> {
        // Builds a GET, so longitude and latitude travel in the query string and the return type
        // is GetRequest.
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/report/userLocation")
            .params("longitude", longitude)
            .params("latitude", latitude)
    }

    /**
     * 获取打招呼列表
     */
    fun getHello(): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/greet")
    }

    /**
     * 人物 - 喜欢个人
     */
    fun postLikePeople(user_id: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/people/like")
            .params("user_id", user_id)
    }

    /**
     * 获取社聊信息
     */
    fun getChatInfo(user_id: String): GetRequest<String> {
        // As in getUserLabel, the id forms the final path segment and no query parameters are
        // added.
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/chatInfo/" + user_id)
    }

    /**
     * 获取用户评价
     */
    fun getUserComment(user_id: String): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v1/evaluate/" + user_id)
    }

    /**
     * 评价用户(每个评价选项单独作为一个参数提交)
     */
    fun postCommentUser(user_id: String, evaluate_options: ArrayList<String>): PostRequest<String> {
        // The builder is kept in a local so options can be added in a loop. OkGo's params returns
        // the request it was called on, so the chained call and the loop both modify this one
        // object.
        val request = HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/peopleEvaluate")
            .params("user_id", user_id)
        // Calls params once per option under the key evaluate_options[]; an empty list leaves
        // user_id as the only parameter.
        for (option in evaluate_options) {
            request.params("evaluate_options[]", option)
        }
        return request
    }

    /**
     * 获取文章
     */
    fun getBlogArticle(user_id: String): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/blogArticle/" + user_id)
    }

    /**
     * 获取自定义配置
     */
    fun getCustomConfig(key: String): GetRequest<String> {
        // key is the only input and picks which configuration entry is requested from the
        // /customConfig/auth path.
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/customConfig/auth")
            .params("key", key)
    }

    /**
     * 申请查看相册
     */
    fun postApplyAlbum(image: String, user_id: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/openAlbum/picture")
            .params("image", image)
            .params("user_id", user_id)
    }

    /**
     * 申请邀请码
     */
    fun postApplyInviteCode(
        cityName: String,
        originChannel: String,
        weChat: String,
        recommendBy: String
    ): PostRequest<String> {
        // The four fields are sent as received, with no check for empty values in this method.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/applyInviteCode")
            .params("cityName", cityName)
            .params("originChannel", originChannel)
            .params("weChat", weChat)
            .params("recommendBy", recommendBy)
    }

    /**
     * 校验邀请码
     */
    fun putCheckInviteCode(inviteCode: String): PutRequest<String> {
        return HttpHelper.obtain(mContext)
            .put("https://app-api.example/v2/perfect/inviteCode")
            .params("inviteCode", inviteCode)
    }

    /**
     * 获取邀请码
     */
    fun getInviteCode(): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/inviteCode")
    }

    /**
     * 获取用户详情
     */
    fun getPersonDetailInfo(id: String): GetRequest<String> {
        // The id goes into the path here, whereas getPersonSimpleInfo sends the same kind of id as
        // the targetUserId query parameter.
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/person/" + id)
    }

    /**
     * 获取用户简要信息
     */
    fun getPersonSimpleInfo(id: String): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/person/simple")
            .params("targetUserId", id)
    }

    /**
     * 获取用户动态(每页10条)
     */
    fun getUserBlog(targetUserId: String, page: String): GetRequest<String> {
        // limit is fixed to the text 10 and type to default, so only targetUserId, which forms the
        // path, and page vary between calls.
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v2/userBlog/" + targetUserId)
            .params("limit", "10")
            .params("page", page)
            .params("type", "default")
    }


    /**
     *  发送礼物
     */
    fun payGift(giftId: String, toUserId: String, roomId: String): PostRequest<String> {
        // payMethod is fixed to 4 in all four chat payment builders (payGift, payMent, payAudio,
        // payVideo). The album, unlock, coupon, activity and gold purchase methods take the
        // payment method from the caller instead.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/gift/payment")
            .params("giftId", giftId)
            .params("toUserId", toUserId)
            .params("payMethod", "4")
            .params("roomId", roomId)
    }

    /**
     *  社聊付费
     */
    fun payMent(toUserId: String, roomId: String): PostRequest<String> {
        // Sends the same fields as payGift without giftId, posted to the chatter payment path.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/chatter/payment")
            .params("roomId", roomId)
            .params("toUserId", toUserId)
            .params("payMethod", "4")
    }

    /**
     *  语音聊天付费
     */
    fun payAudio(toUserId: String): PostRequest<String> {
        // The audio and video payments name only the other user and no room, unlike payMent.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/audio/payment")
            .params("toUserId", toUserId)
            .params("payMethod", "4")
    }

    /**
     *  视频聊天付费
     */
    fun payVideo(toUserId: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/video/payment")
            .params("toUserId", toUserId)
            .params("payMethod", "4")
    }


    /**
     *  进入聊天界面
     */
    fun connect(roomId: String): PostRequest<String> {
        // connect, push and exit share one shape, a POST of roomId to a /chatter path, and differ
        // only in the last path segment.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/chatter/connect")
            .params("roomId", roomId)
    }

    /**
     *  语音，视频聊天呼通
     *  @param    roomId	通话Id
     */
    fun push(roomId: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/chatter/push")
            .params("roomId", roomId)
    }

    /**
     * 退出聊天界面
     * @param    roomId	通话Id
     */
    fun exit(roomId: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/chatter/exit")
            .params("roomId", roomId)
    }

    /**
     * 金币套餐列表
     */
    fun goldPackage(): GetRequest<String> {
        // This no-argument overload is a GET that lists packages. The overload below posts to the
        // same URL to buy one, so the argument list decides the HTTP verb.
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v1/goldPackage")
    }


    /**
     * 购买金币套餐
     * @param   goldNum	金币套餐id
     * @param   payType	支付方式
     */
    fun goldPackage(goldNum: Int, payType: Int): PostRequest<String> {
        // The Ints are handed to OkGo's numeric params overload. goldNum and payType go out as
        // gold_package_id and pay_method.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/goldPackage")
            .params("gold_package_id", goldNum)
            .params("pay_method", payType)
    }

    /**
     * 获取用户金币及钱包信息
     */
    fun getMoney(): GetRequest<String> {
        // Reads the wallet with a parameterless GET; getConsumeRecord uses the /wallet/trans path
        // with an option filter.
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v1/wallet")
    }

    /**
     * 一键登录
     */
    fun onePassLogin(token: String, accessToken: String, deviceId: String): PostRequest<String> {
        // Both tokens and the device id come from the caller, unlike postLoginOAuthWX and
        // postLoginOAuthQQ, which read DeviceId.get() themselves.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/localMobileLogin")
            .params("token", token)
            .params("accessToken", accessToken)
            .params("deviceId", deviceId)// 设备ID
    }

    /**
     * 金币钱包消费记录
     */
    fun getConsumeRecord(option: String): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v1/wallet/trans")
            .params("option", option)
    }

    /**
     * 领取红包
     */
    fun putCouponRecv(trade_no: String?): PutRequest<String> {
        // trade_no is nullable, and the string template turns null into the four-character text
        // null, so the parameter is always present. getQueryCouponGoldRenPg and the two send
        // methods below handle their nullable arguments the same way.
        return HttpHelper.obtain(mContext)
            .put("https://app-api.example/v1/coupon/recv")
            .params("trade_no", "$trade_no")
    }

    /**
     * 查询红包
     */
    fun getQueryCouponGoldRenPg(trade_no: String?): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v1/coupon/query")
            .params("trade_no", "$trade_no")
    }


    /**
     * 发送金币红包
     */
    fun postSendCouponGoldRenPg(
        to_user_id: String?,
        gold: String?,
        remark: String?
    ): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/coupon/gold")
            .params("to_user_id", "$to_user_id")
            .params("gold", "$gold")
            .params("remark", "$remark")
    }

    /**
     * 发送现金红包
     */
    fun postSendCouponCashRenPg(
        to_user_id: String?,
        money: String?,
        pay_method: String?,
        remark: String?
    ): PostRequest<String> {
        // money, pay_method and remark are all sent as text. The gold variant above sends gold in
        // place of money and takes no payment method.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/coupon/cash")
            .params("to_user_id", "$to_user_id")
            .params("money", "$money")
            .params("pay_method", "$pay_method")
            .params("remark", "$remark")
    }

    /**
     * 刷新token
     */
    fun postTokenRefresh(): PostRequest<String> {
        // The refresh token is read from HttpHelper.REFRESH_TOKEN when this builder is created, so
        // it has to be stored there before this call. A later change to that field does not alter
        // a request that is already built.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/token/refresh")
            .params("refreshToken", "${HttpHelper.REFRESH_TOKEN}")
    }

    /**
     * 提交创建或更新解锁相册审核申请
     */
    fun postReviewAlbumApply(id: String, confirm: String): PostRequest<String> {
        // id and confirm are passed as typed; the burn variant below sends only id to its own
        // review path.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/review/albumApply")
            .params("id", "$id")
            .params("confirm", "$confirm")
    }

    /**
     * 提交阅后即焚审核申请
     */
    fun postReviewBurnAlbumApply(id: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/review/burnAlbumApply")
            .params("id", "$id")
    }

    /**
     * 图片阅后即焚
     *
     * @param picture_id 图片id
     */
    fun postAlbumBurn(picture_id: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/albumBurn")
            .params("picture_id", "$picture_id")
    }

    /**
     * 支付图片解锁费
     *
     * @param picture_id 图片id
     * @param pay_method 支付方式
     */
    fun postAlbumFee(picture_id: String, pay_method: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/albumFee")
            .params("picture_id", "$picture_id")
            .params("pay_method", "$pay_method")
    }

    /**
     * 手机号登录
     */
    fun postLogin(mobile: String, password: String, device: String): PostRequest<String> {
        // device comes from the caller here, whereas the OAuth methods below fix device to android
        // and add deviceId themselves.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/login")
            .params("mobile", "$mobile")
            .params("password", "$password")
            .params("device", "$device")
    }


    /**
     * 微信code登录
     */
    fun postLoginOAuthWX(code: String): PostRequest<String> {
        // DeviceId.get() is evaluated when the builder is made and wrapped in a template, so its
        // result is always sent as text.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/OAuth/wx")
            .params("code", "$code")
            .params("device", "android")
            .params("deviceId", "${DeviceId.get()}")
    }

    /**
     * QQ信息登录
     */
    fun postLoginOAuthQQ(unique_id: String, access_token: String, expires_in: String): PostRequest<String> {
        // The snake-case arguments are renamed to camel-case keys on the wire: unique_id to
        // uniqueId, access_token to accessToken and expires_in to expiresIn.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/OAuth/qq")
            .params("uniqueId", "$unique_id")
            .params("accessToken", "$access_token")
            .params("expiresIn", "$expires_in")
            .params("device", "android")
            .params("deviceId", "${DeviceId.get()}")
    }

    /**
     * 获取注册验证码
     * @param mobile 手机号
     */
    fun postRegisterSmsCode(mobile: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/register/sms")
            .params("mobile", "$mobile")
    }

    /**
     * 查询解锁相册的权限信息
     */
    fun postVipUnlockInfo(user_id: String): PostRequest<String> {
        // Each unlock pairs a privilege query with a payment on the same resource:
        // /openAlbum/privilege with /openAlbum/currency, /openContact/privilege with /openContact,
        // and /openPrivateChat/privilege with /openPrivateChat.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/openAlbum/privilege")
            .params("user_id", "$user_id")
    }


    /**
     * 支付解锁相册费用
     */
    fun postPayUnlockAlbum(user_id: String, pay_method: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/openAlbum/currency")
            .params("user_id", user_id)
            .params("pay_method", "$pay_method")
    }

    /**
     * 查询解锁联系方式的权限(openContact)
     */
    fun postVipUnlockChat(user_id: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/openContact/privilege")
            .params("user_id", "$user_id")
    }

    /**
     * 查询解锁私聊的权限(openPrivateChat)
     */
    fun postVipUnlockContact(user_id: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/openPrivateChat/privilege")
            .params("user_id", "$user_id")
    }

    /**
     * 支付解锁联系方式(openContact)
     */
    fun postPayUnlockConversation(user_id: String, pay_method: String): PostRequest<String> {
        // Pays for the resource that postVipUnlockChat checks; postPayUnlockContact below pays for
        // the one that postVipUnlockContact checks.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/openContact")
            .params("user_id", "$user_id")
            .params("pay_method", "$pay_method")
    }

    /**
     * 支付解锁私聊(openPrivateChat)
     */
    fun postPayUnlockContact(user_id: String, pay_method: String): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/openPrivateChat")
            .params("user_id", "$user_id")
            .params("pay_method", "$pay_method")
    }

    /**
     * 开通打招呼
     */
    fun postGreetCurrency(): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/openGreet/currency")
    }

    /**
     * 绑定手机号
     * @param mobile
     * @param password
     * @param valid_code	验证码
     * @param unique_id	第三方授权ID
     * @param oauth_type	授权类型
     * @param longitude
     * @param latitude
     */
    fun postOauthBindPhoneNum(mobile: String,
                              password: String,
                              valid_code: String,
                              unique_id: String,
                              oauth_type: String,
                              longitude: String,
                              latitude: String): PostRequest<String> {
        // valid_code is sent under smsCode, the same key postRegister uses, and unique_id and
        // oauth_type become uniqueId and oauthType. device and deviceId are filled in here, as in
        // the OAuth logins.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v2/register/OAuth")
            .params("mobile", "$mobile")
            .params("password", "$password")
            .params("smsCode", "$valid_code")
            .params("uniqueId", "$unique_id")
            .params("oauthType", "$oauth_type")
            .params("device", "android")
            .params("deviceId", "${DeviceId.get()}")
            .params("latitude", "$latitude")
            .params("longitude", "$longitude")
    }

    /**
     * 填写自己的社聊账号
     * @param user_id	用户Id
     * @param social_account	社聊账号
     */
    fun postSendAccount(
        user_id: String,
        social_account: String
    ): PostRequest<String> {
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/socialAccount")
            .params("user_id", "$user_id")
            .params("social_account", "$social_account")
    }

    /**
     * 获取选择地址列表
     * @param filter	过滤条件
     */
    fun getAddress(
        filter: String
    ): GetRequest<String> {
        return HttpHelper.obtain(mContext)
            .get("https://app-api.example/v1/option/location")
            .params("filter", "$filter")
    }

    /**
     * 查询是否有私聊权限
     * @param ry_userid	用户Id
     */
    fun getCheckConnectMicPermission(ry_userid: String): GetRequest<String> =
        HttpHelper.obtain(mContext)
            .get("https://app-api.example/v1/chat/hasPrivateChat/" + ry_userid)

    /**
     * 通过融云id获取用户id
     * @param ry_userid	用户Id
     */
    fun getRyUseridToUserid(ry_userid: String): GetRequest<String> =
        HttpHelper.obtain(mContext)
            .get("https://app-api.example/v1/chat/userId/" + ry_userid)

    /**
     * 图片排序
     * @param picture_id	需要被修改的相册id
     * @param position	修改到的位置
     */
    fun putAlbumSort(
        picture_id: String,
        position: String
    ): PutRequest<String> {
        // Both values are Strings, so an index such as 3 is passed as the text 3, and this method
        // does no range check.
        return HttpHelper.obtain(mContext)
            .put("https://app-api.example/v1/album/sort")
            .params("position", "$position")
            .params("picture_id", "$picture_id")
    }

    /**
     * 支付解锁动态费用
     * @param pay_method	支付方式
     * @param activity_type	类别
     */

    fun postActivityFee(pay_method: String, activity_type: String): PostRequest<String> {
        // Unlike the other payment builders, nothing here names a target user or item; only
        // activity_type and the payment method are sent.
        return HttpHelper.obtain(mContext)
            .post("https://app-api.example/v1/activityFee")
            .params("pay_method", "$pay_method")
            .params("activity_type", "$activity_type")

    }
}
