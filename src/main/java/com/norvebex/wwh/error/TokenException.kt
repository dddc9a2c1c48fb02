package com.norvebex.wwh.error

/**
 * 登录信息过期（上报用）
 */
class TokenException(message: String) : Exception(message)
