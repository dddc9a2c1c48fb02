package com.norvebex.wwh.utils

import com.norvebex.base.http.HttpHelper

/**
 * 请求头 Authorization 的值，与 HttpInterceptor 添加的相同
 */
object GenerateString {

    @JvmStatic
    fun getAuthorization(): String = "Bearer " + HttpHelper.TOKEN
}
