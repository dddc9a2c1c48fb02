package com.norvebex.wwh.entity

class HelloEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var greetUsers: ArrayList<GreetUsersBean>? = null

        /** One of them is picked at random for each greeting sent. */
        var greetWords: List<String>? = null

        class GreetUsersBean {
            var avatar: String? = null
            var ryUserId: String? = null

            /** Set on the client when the user ticks this entry; not sent by the server. */
            var select = false
        }
    }
}
