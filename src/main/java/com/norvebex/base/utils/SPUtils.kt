package com.norvebex.base.utils

/**
 * 登录用户的本地记录
 */
object SPUtils {

    /**
     * 已登录用户的 token，未登录时为空
     */
    @JvmStatic
    fun obtainUser(): String = SP.getToken() ?: ""
}
