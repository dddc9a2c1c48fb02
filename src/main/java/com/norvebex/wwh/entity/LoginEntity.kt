package com.norvebex.wwh.entity

class LoginEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var token: String? = null
        var refreshToken: String? = null
        var ryToken: String? = null
        var ryUserId: String? = null
        var avatar: String? = null
        var nickname: String? = null
        var uid: String? = null
        var mobile: String? = null
        var vip = 0
        var userId = 0
        var sex = 0

        /** -1 while registration is unfinished, 0 normal, 1 frozen. */
        var status = 0

        /** unknown, genderSelected, uploadedAvatar, editedProfile or completed. */
        var regProgress: String? = null
        var isFront = 0
        var freezeLen: String? = null
        var freezeUnit: String? = null
        var freezeExpired: String? = null

        /** Page for appealing a freeze, opened in WebActivity. */
        var appealH5 = ""
    }
}
