package com.norvebex.wwh.entity

import java.io.Serializable

class UserEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    /** The profile the Me tab shows (/v2/userInfo). */
    class DataBean {
        var userId = 0
        var avatar: String? = null
        var nickname: String? = null
        var vip = 0
        var realStatus = 0
        var goddessStatus = 0
        var inviteCode: String? = null
        var albums: ArrayList<AlbumsBean>? = null

        /**
         * Passed in an ArrayList as an intent extra, hence Serializable.
         */
        class AlbumsBean : Serializable {
            var pictureId = 0
            var image: String? = null

            /** 1 is a video. */
            var mediaType = 0

            /** 1 and 2 mark the verification photos. */
            var label = 0
            var isBurn = 0

            /**
             * 1 marks a picture that costs a red packet to view. Read as isFee and written as fee;
             * the field has no generated accessors, so fee can be a plain alias of it.
             */
            @JvmField
            var isFee = 0

            var fee: Int
                get() = isFee
                set(value) {
                    isFee = value
                }
        }
    }
}
