package com.norvebex.wwh.entity

class UpdateEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var version: String? = null

        /** Release notes shown in the update dialog. */
        var upgrade: String? = null
        var url: String? = null

        /** Read through is_force(), as the caller does. */
        private var is_force = 0

        /** 1 makes the update mandatory. */
        fun is_force(): Int = is_force
    }
}
