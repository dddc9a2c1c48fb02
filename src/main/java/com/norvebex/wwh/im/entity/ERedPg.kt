package com.norvebex.wwh.im.entity

/**
 * State of one red packet.
 */
class ERedPg {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        /** 0 waiting, 1 received, 2 expired. */
        var couponStatus: Int? = null
        var body: BodyBean? = null

        class BodyBean {
            var sendUserAvatar: String? = null
            var sendUserNickname: String? = null
            var remark: String? = null

            /** 1 cash (money), otherwise gold. */
            var type = 0
            var money = 0.0
            var gold = 0
        }
    }
}
