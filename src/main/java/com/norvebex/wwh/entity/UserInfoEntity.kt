package com.norvebex.wwh.entity

class UserInfoEntity {
    var code = 0
    var message = ""

    /**
     * Callers read it without a null check. Gson sets it by reflection; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var data: UserInfo
}
