package com.norvebex.wwh.entity

/**
 * UserPresenter reads this reply through getCode(), getMessage(), getData() and getList(), the
 * other callers through properties. The fields have no generated accessors (@JvmField), so both
 * forms are declared.
 */
class HomeEntity {
    @JvmField
    var code = 0

    fun getCode(): Int = code

    @JvmField
    var message: String? = null

    fun getMessage(): String? = message

    @JvmField
    var data: DataBean? = null

    fun getData(): DataBean? = data

    class DataBean {
        @JvmField
        var list: ArrayList<ListBean>? = null

        fun getList(): ArrayList<ListBean>? = list

        class ListBean {
            var userId = 0
            var sex = 0
            var avatar: String? = null
            var albumCount = 0
            var nickname: String? = null
            var locationCity: String? = null

            @JvmField
            var likeTarget = false

            fun setLikeTarget(likeTarget: Boolean) {
                this.likeTarget = likeTarget
            }

            var vip = 0
            var goddess = 0
            var real = 0
            var activeContact = 0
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
