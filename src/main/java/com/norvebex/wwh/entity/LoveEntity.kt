/*
 * Holds a reply whose data carries a list of user cards, each with avatar, nickname, age,
 * profession, city, distance, online state and membership and verification flags. A caller checks
 * code and message before reading data.
 */
package com.norvebex.wwh.entity

class LoveEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var list: ArrayList<ListBean>? = null

        /**
         * The album count comes as album_count here, not albumCount as in HomeEntity.
         */
        class ListBean {
            var userId = 0
            var sex = 0
            var avatar: String? = null
            var album_count = 0
            var nickname: String? = null
            var locationCity: String? = null
            var vip = 0
            var goddess = 0
            var real = 0
            var distanceHide = 0
            var distance: String? = null
            var age = 0
            var profession: String? = null
            var onlineTimeHide = 0
            var lastOnline: String? = null
            var online = 0
        }
    }
}
