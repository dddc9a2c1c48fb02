package com.norvebex.wwh.im.entity

/**
 * What the current user may do in the chat with targetUserId.
 */
class EChatInfo {
    var code = 0
    var message: String? = null

    /**
     * Non-null so that callers can read t.data.status after a null check on it; a JSON null still
     * sets it to null.
     */
    var data = DataBean()

    class DataBean {
        var targetUserId = 0

        /** 1 means the other user is frozen. */
        var status = 0
        var isAccountHide: Boolean? = null
        var isSocialAccount: Boolean? = null
        var isUnLockChatByMoney: Boolean? = null
        var isEvaluate: Boolean? = null
        var isEnableEvaluate: Boolean? = null
        var wechat: String? = null
        var qq: String? = null
        var remainKey: Int? = null
    }
}
