/*
 * Keeps one lazily built Retrofit instance and hands out RequestService proxies from it. The
 * instance carries the base URL, the shared OkHttp client and Gson conversion.
 */
package com.norvebex.wwh.request

import android.os.Handler
import android.os.Looper
import com.norvebex.base.http.HttpHelper
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.request.service.RequestService

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {

    /**
     * 公用的Retrofit
     */
    private var retrofit: Retrofit? = null

    val api: RequestService
        /**
         * Without the JvmName, this getter would compile to getApi() and clash on the JVM with the
         * function below.
         */
        @JvmName("api") get() = getApi()

    fun getApi(): RequestService {
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                    .baseUrl(MyConstants.BASE_URL)
                    .client(HttpHelper.createOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    // 回调在主线程，与 Retrofit 在设备上的默认一致（它只凭 java.vm.name 认出 Android）
                    .callbackExecutor(Handler(Looper.getMainLooper())::post)
                    .build()
        }

        // The Retrofit is built only once, but create runs on every call, so each caller gets a
        // new proxy over the same client.
        return retrofit!!.create(RequestService::class.java)
    }

}
