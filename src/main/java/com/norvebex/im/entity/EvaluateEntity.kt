package com.norvebex.im.entity

/**
 * The rating tags offered for a user, with how often each was given.
 */
class EvaluateEntity {
    var code = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {
        var id = 0
        var tag: String? = null
        var num = 0

        /** Set on the client while the user picks tags; not sent by the server. */
        var select = false
    }
}
