/*
 * Holds a user-details result as mutable properties nested in four levels: a code and message wrap
 * a DataBean of counters and flags, which holds one TargetBean, whose album list holds AlbumBean
 * entries. No behaviour is defined, and every property has a default, so a fresh instance can be
 * read at once.
 */
package com.norvebex.wwh.entity

import java.io.Serializable

/**
 * Unlike its nested classes, this outer class does not implement Serializable.
 */
class UserDetailsEntity {
    var code = 0
    var message: String? = null
    /**
     * Stays null until assigned, so readers must null-check before reaching any nested field.
     */
    var data: DataBean? = null

    class DataBean : Serializable {
        var target: TargetBean? = null
        var albumCount = 0
        var unLockAlbumByFee = false
        var unLockAlbumByApply = false
        var enableEvaluate = false
        var remainKey = 0
        var evaluate = false
        var vip = 0
        var remainKeyChat = 0
        var unLockChatByMoney = false
        var real = 0
        var likeTarget = false
        var unLockContactByMoney = false
        var sex = 0
        var blackTarget = false
        var viewTargetProfile = false
        var goddess = 0

        class TargetBean : Serializable {
            var liveCity: String? = null
            var online = false
            var city: String? = null
            var qqFilled = false
            var socialAccount = false
            var weChatFilled = false
            var ryUserId: String? = null
            var profession: String? = null
            var avatar: String? = null
            var age = 0
            var lastOnline: String? = null
            var accountHide = 0
            var constellation: String? = null
            var blackViewer = false
            var distance: String? = null
            var activeContact = 0
            var onlineTimeHide = 0
            var sex = 0
            var allowLianmai = 0
            var albumRedPackPicNum = 0
            var userId = 0
            var vip = 0
            var status = 0
            /**
             * qq and wechat are non-null Strings starting empty, unlike the other nullable strings
             * here, so Kotlin code cannot set them to null.
             */
            var qq = ""
            var albumVideoNum = 0
            var distanceHide = 0
            var describe: String? = null
            var openGold = 0
            var openMoney = 0
            var albumPicNum = 0
            var birthday: String? = null
            var wechat = ""

            var real = 0
            var nickname: String? = null
            var weight: String? = null
            var height: String? = null
            var goddess = 0
            var myDetail = 0


            /**
             * Null until assigned, which differs from an empty list.
             */
            var album: List<AlbumBean>? = null
            /**
             * Is Serializable, so a serialized TargetBean can carry its album entries.
             */
            class AlbumBean : Serializable {
                var pictureId = 0
                var mediaType = 0
                var image: String? = null
                var label = 0

                var audit = 0
                /**
                 * These is-prefixed fields are Ints defaulting to 0, not Booleans.
                 */
                var isFeed = 0
                var isFee = 0
                var isBurn = 0
                var isBurned = 0
            }
        }
    }
}
