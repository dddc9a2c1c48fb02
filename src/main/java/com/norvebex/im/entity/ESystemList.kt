package com.norvebex.im.entity

/**
 * The system message groups, one DataBean per message type.
 */
class ESystemList {
    var code = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {
        var msgTypeId = 0
        var name: String? = null

        /** May wrap a part in <color>…</color>. */
        var lastMsg: String? = null
        var lastTime: String? = null

        /** 1 while the group has unread messages; the list sets it to 0 when opened. */
        var hasUnread = 0
    }
}
