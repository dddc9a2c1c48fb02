/*
 * Reply listing blocked users, each with id, avatar, nickname and the vip, goddess and real values
 * as ints.
 */
package com.norvebex.wwh.entity

class BlacklistEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var list: ArrayList<ListBean>? = null

        class ListBean {
            var userId = 0
            var avatar: String? = null
            var nickname: String? = null
            var vip = 0
            var goddess = 0
            var real = 0
        }
    }
}
