/*
 * Adds authorization and device headers to every outgoing request, then inspects the response
 * status so that 400 and 429 responses raise a toast and 401 responses either report a forced
 * re-login or refresh the token and replay the request. Control runs from intercept through
 * request to response, which branches into refreshToken or againLogin. refreshToken parks the
 * pending request in the shared companion map, runs the refresh call synchronously, and on success
 * proceeds on the stored chain with freshly built headers. Every path falls back to returning the
 * original response, so callers still receive the server's error.
 */
package com.norvebex.base.http

import android.os.Build
import android.text.TextUtils
import android.util.ArrayMap
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.norvebex.base.BaseLibMain
import com.norvebex.base.ModuleCmnct
import com.norvebex.base.constant.FilePath
import com.norvebex.base.utils.LogHelper
import com.norvebex.base.utils.SHA256
import com.norvebex.base.utils.SP
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class HttpInterceptor : Interceptor {

    /**
     * Returns the charset declared by the content type, or NetBack.UTF8 when the type is null or
     * declares none.
     */
    private fun getCharset(contentType: MediaType?): Charset {
        return contentType?.charset(NetBack.UTF8) ?: NetBack.UTF8
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return request(chain)
    }

    /**
     * Headers are set before proceed, so downstream interceptors and the server see them. Any
     * exception from proceed, such as a timeout, is logged and rethrown rather than swallowed.
     */
    fun request(chain: Interceptor.Chain): Response {
        val originalRequest =
                setHeader(chain.request())

        try {

            val originalResponse = chain.proceed(originalRequest)
            return response(originalRequest,originalResponse,chain)
        } catch (toe: Exception) {
            LogUtils.d("request请求超时", toe.message)
            throw toe
        }
    }

    fun response(originalRequest: Request,originalResponse: Response,chain: Interceptor.Chain) : Response{
        val responseBody = originalResponse.body!!

        val source = responseBody.source()
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        // The clone is read instead of the source buffer, so the body stays unconsumed for whoever
        // reads the returned response.
        var buffer: Buffer = source.buffer.clone()

        // The body is always decoded as UTF-8, whatever the Content-Type says.
        val charset: Charset = Charset.forName("utf-8")
        var body = buffer.readString(charset)

        return try {
            // Any exception in these branches, for example a 400 or 401 body that is not JSON,
            // lands in the catch below, which shows a toast and still returns the original
            // response.
            when (originalResponse.code) {
                400 -> {
                    var jsonObject = Json.parse(body)
                    ToastUtils.showShort((jsonObject.getString("message")))
                    return originalResponse
                }
                401 -> {
                val jsonObject = Json.parse(body)
                    // For a body of {"code":40004} the token is refreshed, and if refreshToken
                    // returns null the original 401 goes back. Codes 40001, 40007 and 40008 report
                    // a re-login, and any other code falls through to return the 401 unchanged.
                    when(jsonObject.getIntValue("code")){
                        40001, 40007 -> {
                            againLogin(originalResponse, "缺少token，refreshToken过期：" + jsonObject.getIntValue("code"))
                            return originalResponse
                        }
                        40004 -> {
                            return refreshToken(originalRequest, originalResponse, chain)?:originalResponse
                        }
                        40008 -> {
                            againLogin(originalResponse, "缺少token，refreshToken过期：" + jsonObject.getIntValue("code"))
                            return originalResponse
                        }
                    }
                    return originalResponse
                }
                429 ->{
                    ToastUtils.showShort("请求过于频繁，稍后再试")
                    return originalResponse
                }
                else -> {
                    return originalResponse
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.showStackTrace(e)
            ToastUtils.showShort("响应异常")
            originalResponse

        }
    }

    /**
     * Returns the replayed response on success or null on any failure. The refresh call runs
     * synchronously on the interceptor's thread and carries the original request's tag.
     */
    fun refreshToken(originalRequest:Request,originalResponse: Response,chain: Interceptor.Chain) :Response?{

        val timeStamp = System.currentTimeMillis()

        val againRequestInterceptor = RecordRequest()
        againRequestInterceptor.tag = timeStamp
        againRequestInterceptor.request = originalRequest
        againRequestInterceptor.chain = chain
        // The request is stored in the shared map under its own record. Only the
        // success path removes the entry.
        synchronized(recordRequestMap) {
            recordRequestMap[againRequestInterceptor] = againRequestInterceptor

            LogUtils.d("历史记录请求",recordRequestMap.size)
        }

        val response =
            ApiRequest.obtain().postTokenRefresh()
                .tag(originalRequest.tag())
                .execute()

        try {
            // Both an HTTP 200 and a body code of 0 are needed. Otherwise againLogin reports the
            // failure and null is returned.
            if (response.code == 200) {
                // string() consumes the refresh body, so readString is the only copy of it.
                val readString = response.body!!.string()
                val jsonObject = Json.parse(readString)
                if (jsonObject.getIntValue("code") == 0) {
                    // The raw refresh body is handed to ModuleCmnct before the retry is sent.
                    ModuleCmnct.get().execute(18,null, readString)
                    LogUtils.d("重新发起请求")
                    val request = synchronized(recordRequestMap) { recordRequestMap[againRequestInterceptor] }
                    val chain = request?.chain
                    var response = if (request != null && chain != null) {
                        // setHeader runs again, so the replay carries whatever HttpHelper.TOKEN
                        // holds after the ModuleCmnct call and gets a new request id and
                        // signature.
                        chain.proceed(setHeader(request.request!!))
                    } else {
                        null
                    }
                    synchronized(recordRequestMap) { recordRequestMap.remove(againRequestInterceptor) }
                    return response!!
                } else {
                    againLogin(response, "刷新token失败：数据状态错误/" + response.code)
                }
            } else {
                againLogin(response, "刷新token失败：" + response.code)
            }

        } catch (e: Exception) {
            LogHelper.showStackTrace(e)
            // Here the response passed in is the refresh response, so the report shows the refresh
            // endpoint and not the original request.
            againLogin(response, "刷新token失败：数据解析错误/" + e.message)
        }
        return null

    }

    /**
     * Holds the original request and the chain it arrived on, which is what the replay needs. It
     * is neither a data class nor overrides equals, so as a map key it compares by identity and
     * every refresh call gets its own entry.
     */
    class RecordRequest{
        var tag : Any? = null
        var request : Request? = null
        var chain : Interceptor.Chain? = null
    }

    companion object {
        var isRefreshToken = false
        /**
         * ArrayMap is not thread-safe and this map is shared by all instances, so every access
         * above goes through synchronized on the map itself.
         */
        val recordRequestMap =  ArrayMap<Any,RecordRequest>()
    }

    /**
     * The token is looked up in order: the in-memory HttpHelper.TOKEN, then SP, then the disk
     * cache, then the token file. Each later source is read only while the value is still empty.
     * Whatever is found is kept in HttpHelper.TOKEN, so later requests skip the lookups.
     */
    fun setHeader(request:Request):Request{
        val requestBuilder = request.newBuilder()

        //请求头自行处理
        //header
        if (TextUtils.isEmpty(HttpHelper.TOKEN)) {
            HttpHelper.TOKEN = SP.getToken() + ""
        }
        if (TextUtils.isEmpty(HttpHelper.TOKEN)) {
            val tokenCache =
                CacheDiskUtils.getInstance().getString("TOKEN_NORVEBEX")
            if (!TextUtils.isEmpty(tokenCache)) {
                HttpHelper.TOKEN = tokenCache
            }
        }
        if (TextUtils.isEmpty(HttpHelper.TOKEN)) {
            val tokenFile = FileIOUtils.readFile2String(FilePath.TOKEN_PATH)
            if (!TextUtils.isEmpty(tokenFile)) {
                HttpHelper.TOKEN = tokenFile
            }
        }
        requestBuilder.header("Authorization", "Bearer " + HttpHelper.TOKEN)

        //X-Agent请求 均使用Android
        requestBuilder.header("X-Agent", "android")

        //X-Agent-Version 系统版本
        requestBuilder.header("X-Agent-Version", Build.VERSION.RELEASE)

        //X-App-Version APP版本
        requestBuilder.header("X-App-Version", BaseLibMain.APP_VERSION)

        //X-Agent-Model 　设备型号
        requestBuilder.header("X-Agent-Model", Build.MODEL)

        //User-Agent request 使用OkHttp
        requestBuilder.header("User-Agent", "OkHttp")

        //X-Identity 用户标识
        requestBuilder.header("X-Identity", SP.get().getString("UID") + "")

        //X-Request-Id
        val s_rid = System.currentTimeMillis().toString()
        requestBuilder.header("X-Request-Id", s_rid)

        //X-Signature
        val s_sn = EncryptUtils.encryptMD5ToString(
            SHA256.getSHA256StrJava(
                "OkHttp-android-" + Build.MODEL + "-"
                        + Build.VERSION.RELEASE + "-" + s_rid
            ) + BaseLibMain.APP_VERSION
        )
        requestBuilder.header("X-Signature", s_sn)
        return requestBuilder.build()
    }

    /**
     * Builds a multi-line report of the user name, id, SP token, disk-cache token, request
     * address, every request header and the current time. It then passes the report to ModuleCmnct
     * under the given title.
     */
    private fun againLogin(response: Response,title : String) {
        val cdbuTokenCache =
            CacheDiskUtils.getInstance().getString("TOKEN_NORVEBEX");
        val stringBuilder = StringBuilder()
        stringBuilder.append(title);
        stringBuilder.append("\n");
        stringBuilder.append("用户昵称：" + SP.get().getString("USER_NAME_NORVEBEX"));
        stringBuilder.append("\n");
        stringBuilder.append("用户ID：" + SP.getUserId());
        stringBuilder.append("\n");
        stringBuilder.append("用户Token：" + SP.getToken());
        stringBuilder.append("\n");
        stringBuilder.append("CacheDiskToken：$cdbuTokenCache");
        stringBuilder.append("\n");
        stringBuilder.append("请求地址：");
        // Only the scheme, host and path are written, so any port and query string are left out of
        // the address.
        stringBuilder.append(if (response.request.isHttps) "https://" else "http://").append(response.request.url.host);
        stringBuilder.append(response.request.url.toUri().path);
        stringBuilder.append("\n");
        stringBuilder.append("请求头：");
        stringBuilder.append("\n");
        for (pairHeader in response.request.headers) {
            stringBuilder.append(pairHeader.component1() + ":" + pairHeader.component2());
            stringBuilder.append("\n");
        }
        stringBuilder.append("时间：" + TimeUtils.getNowString());
        // the full report carries tokens, only the title is logged
        LogUtils.d(title)

        ModuleCmnct.get().execute(13,null, stringBuilder.toString());
    }

}
