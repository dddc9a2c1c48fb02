/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Retrofit builds the
 * implementation from these annotations, and each method only returns a Call that sends nothing
 * until the caller runs execute() or enqueue(). Most methods take a header map from the caller, so
 * headers are chosen on each call rather than fixed here. Query and form values arrive as
 * HashMap<String, Any>: Retrofit converts each value to a string and throws if a key or value is
 * null. Every path starts with "/", so it resolves against the host of the base URL and drops any
 * path the base URL has.
 */
package com.norvebex.wwh.request.service

import com.norvebex.wwh.entity.ActivityCommentEntity
import com.norvebex.wwh.entity.ActivityDetailsEntity
import com.norvebex.wwh.entity.BlacklistEntity
import com.norvebex.wwh.entity.DynamicEntity
import com.norvebex.wwh.entity.EvaluateEntity
import com.norvebex.wwh.entity.FirEntity
import com.norvebex.wwh.entity.FmBannerEntity
import com.norvebex.wwh.entity.HomeEntity
import com.norvebex.wwh.entity.LoginEntity
import com.norvebex.wwh.entity.LoveEntity
import com.norvebex.wwh.entity.MoneyEntity
import com.norvebex.wwh.entity.NewMsgEntity
import com.norvebex.wwh.entity.ObjectEntity
import com.norvebex.wwh.entity.PrivacyEntity
import com.norvebex.wwh.entity.ProgramEntity
import com.norvebex.wwh.entity.RechargeEntity
import com.norvebex.wwh.entity.UserBlogEntity
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.entity.UserEntity
import com.norvebex.wwh.entity.UserInfoEntity
import com.norvebex.wwh.entity.VipPackageEntity

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface RequestService {
    /**
     * 新版本检测
     */
    @GET("/api/version")
    fun latest(@QueryMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<FirEntity>

    /**
     * 发送短信验证码
     */
    @FormUrlEncoded
    @POST("/v2/register/sms")
    fun sendCode(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 发送忘记密码验证码
     */
    @FormUrlEncoded
    @POST("/v1/forget/sms")
    fun sendForgetCode(@FieldMap fields: HashMap<String, Any>): Call<ResponseBody>

    /**
     * (找回)重置密码
     */
    @FormUrlEncoded
    @POST("/v1/forget")
    fun forget(@FieldMap fields: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @PUT("/v1/user/updPassowrd")
    fun changePassword(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 手机号注册
     */
    @FormUrlEncoded
    @POST("/v2/register")
    fun register(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/v2/login")
    fun login(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<LoginEntity>

    /**
     * 一键登录
     */
    @FormUrlEncoded
    @POST("/v2/localMobileLogin")
    fun onePassLogin(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<LoginEntity>

    /**
     * 获取评价
     */
    @GET("/v1/evaluate/")
    fun evaluate(@HeaderMap headerMap: HashMap<String, Any>): Call<EvaluateEntity>

    /**
     * 修改个人资料
     */
    @Multipart
    @PUT("/v2/profile")
    fun editUser(@Part list: List<MultipartBody.Part>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 上传头像
     */
    @FormUrlEncoded
    @PUT("/v2/avatar")
    fun PostHead(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 更换性别
     */
    @FormUrlEncoded
    @PUT("/v2/gender")
    fun gender(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 更换用户头像
     */
    @FormUrlEncoded
    @PUT("/v2/user/avatar")
    fun avatar(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 首页用户分类
     */
    @GET("/v2/userTribe")
    fun getPeople(@QueryMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<HomeEntity>

    /**
     * Retrofit URL-encodes targetUserId before putting it into the path, so a "/" in the id
     * becomes %2F instead of adding a segment. Paging or filter values come from fields.
     */
    @GET("/v2/userBlog/{targetUserId}")
    fun userBlog(@Path("targetUserId") targetUserId : String,@QueryMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<UserBlogEntity>

    /**
     * Sends no parameters, only headers. The response is converted to UserEntity.
     */
    @GET("/v2/userInfo")
    fun userData(@HeaderMap headerMap: HashMap<String, Any>): Call<UserEntity>

    /**
     * 用户个人详情
     */
    @GET("/v2/person/{id}")
    fun userDetails(@Path("id") id: String, @HeaderMap headerMap: HashMap<String, Any>): Call<UserDetailsEntity>

    /**
     * Reads the same /v1/blackUser resource that addBlackUser and deleteBlackUser change, with the
     * HTTP verb selecting the action.
     */
    @GET("/v1/blackUser")
    fun blackList(@QueryMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<BlacklistEntity>

    /**
     * Reads the settings that privacy() writes with PUT to the same path.
     */
    @GET("/v1/setup/privacy")
    fun getPrivacy(@QueryMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<PrivacyEntity>

    /**
     * Sends the id as a single form field named user_id in the POST body.
     */
    @FormUrlEncoded
    @POST("/v1/blackUser")
    fun addBlackUser(@Field("user_id") user_id: Int, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "/v1/blackUser", hasBody = true)
    fun deleteBlackUser(@Field("user_id") user_id: Int, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * PUT counterpart of getPrivacy on the same path. The setting keys and values come from
     * fields.
     */
    @FormUrlEncoded
    @PUT("/v1/setup/privacy")
    fun privacy(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * PUT overload that writes to /v1/setup/notify. The GET overload below reads it back.
     */
    @FormUrlEncoded
    @PUT("/v1/setup/notify")
    fun notify(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * Same name as the PUT above, but with only a header map. Retrofit issues a GET here and
     * converts the reply to NewMsgEntity.
     */
    @GET("/v1/setup/notify")
    fun notify(@HeaderMap headerMap: HashMap<String, Any>): Call<NewMsgEntity>

    /**
     * 获取个人信息
     */
    @GET("/v1/user/editUser")
    fun userEdit(@HeaderMap headerMap: HashMap<String, Any>): Call<UserInfoEntity>

    /**
     * 点赞
     */
    @FormUrlEncoded
    @POST("/v1/people/like")
    fun collection(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * PUT with form fields. The server's reply is returned unparsed.
     */
    @FormUrlEncoded
    @PUT("/v1/activity/cmntSwitch")
    fun cmntSwitch(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "/v1/activity", hasBody = true)
    fun deleteActivity(@Field("activity_id") activity_id: Int, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 个人动态
     */
    @GET("/v1/dynamic/{user_id}")
    fun userDynamicList(@Path("user_id") user_id: Int, @QueryMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<DynamicEntity>

    /**
     * GET whose reply is left as a raw ResponseBody for the caller to read.
     */
    @GET("/v2/greet/power")
    fun greet(@QueryMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 提现账号
     */
    @FormUrlEncoded
    @PUT("/v1/wallet/payAccount")
    fun payAccount(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 提现
     */
    @FormUrlEncoded
    @POST("/v1/withdraw")
    fun withdraw(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 提现、余额
     */
    @GET("/v1/wallet")
    fun wallet(@HeaderMap headerMap: HashMap<String, Any>): Call<MoneyEntity>

    /**
     * 会员套餐
     */
    @GET("/v2/member")
    fun getVipPackage(@HeaderMap headerMap: HashMap<String, Any>): Call<VipPackageEntity>

    /**
     * 会员支付
     */
    @FormUrlEncoded
    @POST("/v1/vipPackage")
    fun vipPay(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 充值
     */
    @FormUrlEncoded
    @POST("/v1/goldPackage")
    fun goldPackage(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 充值
     */
    @GET("/v1/goldPackage")
    fun goldPackage(@HeaderMap headerMap: HashMap<String, Any>): Call<RechargeEntity>

    /**
     * 喜欢列表
     */
    @GET("/v1/people/like")
    fun like(@QueryMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<LoveEntity>

    /**
     * 举报活动
     */
    @FormUrlEncoded
    @POST("/v1/activityReport")
    fun activityReport(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 活动点赞
     */
    @FormUrlEncoded
    @POST("/v1/activityLike")
    fun activityLike(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 活动报名
     */
    @FormUrlEncoded
    @POST("/v1/programSign")
    fun activitySign(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 结束活动
     */
    @FormUrlEncoded
    @PUT("/v1/program/end")
    fun endProgram(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * 活动列表
     */
    @GET("/v1/program")
    fun programList(@QueryMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ProgramEntity>

    /**
     * 活动详情
     */
    @GET("/v2//blogArticle/{activityId}")
    fun activityDetailsList(@Path("activityId") activityId: Int?, @HeaderMap headerMap: HashMap<String, Any>): Call<ActivityDetailsEntity>

    /**
     * 活动评论
     */
    @FormUrlEncoded
    @POST("/v1/activityComment")
    fun activityComment(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ActivityCommentEntity>

    /**
     * 评论回复
     */
    @FormUrlEncoded
    @POST("/v1/activityComment/reply")
    fun commentreply(@FieldMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ActivityCommentEntity>

    /**
     * 文章标签
     */
    @GET("/v2/blogLabel")
    fun activityTop(@HeaderMap headerMap: HashMap<String, Any>): Call<FmBannerEntity>

    /**
     * 文章
     */
    @Multipart
    @POST("/v2/pubBlog/activity")
    fun releaseProgram(@HeaderMap headerMap: HashMap<String, Any>, @Part list: List<MultipartBody.Part>): Call<ResponseBody>

    /**
     * 文章
     */
    @Multipart
    @POST("/v2/pubBlog/talk")
    fun releaseDynamic(@HeaderMap headerMap: HashMap<String, Any>, @Part list: List<MultipartBody.Part>): Call<ResponseBody>

    @Multipart
    @POST("/v2/chatter/recommend")
    fun peopleRecommend(@HeaderMap headerMap: HashMap<String, Any>, @Part list: List<MultipartBody.Part>): Call<ResponseBody>

    /**
     * Headers come before fields here, the reverse of most methods. Retrofit matches parameters by
     * annotation, not by position.
     */
    @FormUrlEncoded
    @POST("/v2/openAlbum/picture")
    fun picture(@HeaderMap headerMap: HashMap<String, Any>,@FieldMap fields: HashMap<String, Any>): Call<ResponseBody>

    /**
     * Multipart POST to /v2/album. The caller builds the whole part list, including any files.
     */
    @Multipart
    @POST("/v2/album")
    fun postAlbum2(@HeaderMap headerMap: HashMap<String, Any>,@Part list: List<MultipartBody.Part>): Call<ResponseBody>

    /**
     * Same multipart shape as postAlbum2, but posts to /v2/albumAdd.
     */
    @Multipart
    @POST("/v2/albumAdd")
    fun postAlbumAdd(@HeaderMap headerMap: HashMap<String, Any>,@Part list: List<MultipartBody.Part>): Call<ResponseBody>

    /**
     * Multipart POST. All content travels in the caller-built parts.
     */
    @Multipart
    @POST("/v2/peopleReport")
    fun peopleReport(@HeaderMap headerMap: HashMap<String, Any>,@Part list: List<MultipartBody.Part>): Call<ResponseBody>

    /**
     * hasBody = true with no body parameter, so Retrofit attaches an empty request body to this
     * DELETE.
     */
    @HTTP(method = "DELETE", path = "/v1/albumBurn", hasBody = true)
    fun albumBurn(@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * PUT overload on the same path as the DELETE above. This one sends form fields.
     */
    @FormUrlEncoded
    @PUT("/v1/albumBurn")
    fun albumBurn(@FieldMap fields: HashMap<String, Any>,@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * PUT with form fields. The reply stays raw.
     */
    @FormUrlEncoded
    @PUT("/v1/albumFee")
    fun albumFee(@FieldMap fields: HashMap<String, Any>,@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "/v1/album", hasBody = true)
    fun deleteAlbum(@Field("picture_id") picture_id: Int?,@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * GET on /v2/greet/query. The caller parses the raw reply.
     */
    @GET("/v2/greet/query")
    fun query(@QueryMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * Takes only headers. The reply is converted to ObjectEntity.
     */
    @GET("/v1/option/desiredObject")
    fun desiredObject(@HeaderMap headerMap: HashMap<String, Any>): Call<ObjectEntity>

    /**
     * Uses the same DynamicEntity type as userDynamicList, but with no user id in the path.
     */
    @GET("/v1/dynamic")
    fun dynamicList(@QueryMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<DynamicEntity>

    /**
     * GET with query fields. The body is returned unparsed.
     */
    @GET("/v2/operator/query")
    fun operatorQuery(@QueryMap fields: HashMap<String, Any>, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * greetState goes in the POST body as one form field with that exact name.
     */
    @FormUrlEncoded
    @POST("/v2/greet/open")
    fun open(@Field("greetState") greetState: String, @HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * PUT needs a request body, so with no body parameter Retrofit sends an empty one.
     */
    @PUT("/v2/perfect/jumpOut")
    fun jumpOut(@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * GET overload of inviteCode. The PUT overload below goes to /v2/perfect/inviteCode, a
     * different path.
     */
    @GET("/v2/inviteCode")
    fun inviteCode(@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * PUT with form fields. It shares its name, but not its path, with the GET above.
     */
    @FormUrlEncoded
    @PUT("/v2/perfect/inviteCode")
    fun inviteCode(@FieldMap fields: HashMap<String, Any>,@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * POSTs form fields to /v2/inviteCode, the same path that the GET inviteCode reads.
     */
    @FormUrlEncoded
    @POST("/v2/inviteCode")
    fun appCode(@FieldMap fields: HashMap<String, Any>,@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * POST with headers only. Retrofit sends an empty body.
     */
    @POST("/v2/helpApplyInviteCode")
    fun helpInviteCode(@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * Form-encoded POST. The field names and values come entirely from fields.
     */
    @FormUrlEncoded
    @POST("/v2/goddessApprove")
    fun goddessApprove(@FieldMap fields: HashMap<String, Any>,@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * Same form-POST shape as goddessApprove, sent to /v2/realApprove.
     */
    @FormUrlEncoded
    @POST("/v2/realApprove")
    fun realApprove(@FieldMap fields: HashMap<String, Any>,@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * Form-encoded POST to /v2/recoverGoddess with caller-supplied fields.
     */
    @FormUrlEncoded
    @POST("/v2/recoverGoddess")
    fun recoverGoddess(@FieldMap fields: HashMap<String, Any>,@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * Form-encoded POST to /v2/recoverReal. It pairs with realApprove by path naming only.
     */
    @FormUrlEncoded
    @POST("/v2/recoverReal")
    fun recoverReal(@FieldMap fields: HashMap<String, Any>,@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>

    /**
     * Posts location data as form fields. The caller chooses which keys to send.
     */
    @FormUrlEncoded
    @POST("/v2/report/location")
    fun userLocation(@FieldMap fields: HashMap<String, Any>,@HeaderMap headerMap: HashMap<String, Any>): Call<ResponseBody>
}
