/*
 * Maps a response with a code, a message and a DataBean of Int notification counters or flags,
 * filled by Gson.
 */
package com.norvebex.wwh.entity

class NewMsgEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    /**
     * Each counter defaults to 0, and that value stays when the JSON leaves the key out.
     */
    class DataBean {
        var newRedioNotify = 0
        var shockNotify = 0
        var soundNotify = 0
        var radioEnrollNotify = 0
        var inviteCodeNotify = 0
        var giveLikeNotify = 0
        var commentNotify = 0
        var viewRequestNotify = 0
        var privateChatNotify = 0
    }
}
