package com.norvebex.wwh.im.entity

/**
 * One page of the messages of a system message type.
 */
class ESystemDetailList {
    var code = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {
        /**
         * Non-null, like body, because callers read _id.`$oid` without a safe call.
         */
        var _id = IdBean()
        var msg_type = ""

        /** May wrap a part in <color>…</color>. */
        var msg_title = ""
        var msg_time: String? = null
        var avatar: String? = null
        var sex = 0
        var user_id = 0
        var to_user_id = 0

        /**
         * Non-null so callers can read body.x after their own null check; a JSON null still sets
         * it to null.
         */
        var body = BodyBean()

        class IdBean {
            var `$oid` = ""
        }

        class BodyBean {
            var activity_id = 0
            var activity_type = 0
            var image: String? = null
            var social_account: String? = null
            var is_burn = 0
            var status = 0
        }
    }
}
