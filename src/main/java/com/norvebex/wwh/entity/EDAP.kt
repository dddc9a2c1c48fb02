/*
 * Reply holding one programme or dynamic with its author, flags, counters, comments and likes,
 * plus the sign-ups when the viewer posted it; the nested classes mirror the server's JSON keys,
 * mostly camelCase but user_id in SignsBean.
 */
package com.norvebex.wwh.entity

/**
 * Detail of one programme or dynamic. DAPActivity copies it into an
 * FmListEntity.DataBean.ListBean to show it with the feed's item.
 */
class EDAP {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var activityId = 0
        var activityType = 0
        var userId = 0
        var sex = 0
        var vip = 0
        var real = 0
        var goddess = 0
        var avatar: String? = null
        var nickname: String? = null
        var content: String? = null
        var createAt: String? = null
        var labelName: String? = null
        var locationName: String? = null
        var activityTime: String? = null
        var dateRange: String? = null
        var images: List<String>? = null
        var hopeBeauNames: List<String>? = null
        var applyCount = 0
        var likeCount = 0
        var enableComment = 0
        var isFinish = 0
        /**
         * Booleans, unlike the 0/1 int flags above such as isFinish and enableComment.
         */
        var isSigned = false
        var isLiked = false
        var comments: List<CommentsBean>? = null
        /**
         * Defaults to an empty list so it can be read without a null check, though a JSON null
         * still sets it to null.
         */
        var likes: List<LikesBean> = ArrayList()

        /** Only filled for the poster: who signed up, with the photo each sent. */
        var signs: List<SignsBean>? = null

        class CommentsBean {
            var activityId = 0
            var activityType = 0
            var userId = 0
            var toUserId = 0
            var commentType = 0
            var commentUserId = 0
            var comment: String? = null
            var username: String? = null
            var toUsername: String? = null
        }

        class LikesBean {
            var avatar: String? = null
            var userId = 0
        }

        class SignsBean {
            var user_id = 0
            /**
             * Each sign-up has both a numeric user_id and a string ryUserId.
             */
            var ryUserId: String? = null
            var avatar = ""
            var nickname: String? = null
            var image = ""
            var createAt: String? = null
        }
    }
}
