/*
 * Mutable response holder: a status code and message wrapping one nullable DataBean whose ints
 * default to 0 and strings to null.
 */
package com.norvebex.im.entity

/**
 * The signed-in user's own profile.
 */
class EUserInfo {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var vip = 0
        var real = 0
        var goddess = 0
        var realStatus = 0
        var avatar: String? = null
        var nickname: String? = null
    }
}
