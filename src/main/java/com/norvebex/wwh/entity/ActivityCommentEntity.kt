package com.norvebex.wwh.entity

class ActivityCommentEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var document: DocumentBean? = null

        /**
         * The comment just posted, keyed as the server stores it (snake case, but toUsername).
         */
        class DocumentBean {
            var activity_id = 0
            var activity_type = 0
            var to_user_id = 0
            var comment_type = 0
            var comment_user_id = 0
            var comment: String? = null
            var create_at: String? = null
            var username: String? = null
            var toUsername: String? = null
            var user_id = 0
        }
    }
}
