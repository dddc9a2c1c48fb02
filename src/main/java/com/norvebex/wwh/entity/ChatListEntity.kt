/*
 * Reply listing chat partners with id, nickname, avatar, sex, a status text and each partner's
 * chatter_gold, under the server's snake-case keys.
 */
package com.norvebex.wwh.entity

class ChatListEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var chatterList: ArrayList<ChatterListBean>? = null

        class ChatterListBean {
            var user_id = 0
            var nickname: String? = null
            var avatar: String? = null
            var chatter_gold = 0
            var status_text: String? = null
            var sex = 0
        }
    }
}
