package com.norvebex.wwh.entity

class FmListEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var list: ArrayList<ListBean>? = null

        /**
         * One programme (activityType 0) or dynamic of the feed. DAPActivity fills one by hand
         * from EDAP, and the UserBlogEntity items are copied into it by a fastjson round trip.
         *
         * The app reaches some fields both as Kotlin properties and through Java-style accessor
         * calls (setLiked(true), isLiked, finish, setFinish(1)...). Those fields are @JvmField, so
         * they have no generated accessors, and the other forms are declared next to them. The
         * alias setters get their own JVM names, as a setX() function already takes setX.
         */
        class ListBean {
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
            var labelCode: String? = null
            var locationName: String? = null
            var positionCity: String? = null
            var activityTime: String? = null
            var dateRange: String? = null
            var images: List<String>? = null
            var hopeBeauNames: List<String>? = null
            var applyCount = 0

            @JvmField
            var likeCount = 0

            fun setLikeCount(likeCount: Int) {
                this.likeCount = likeCount
            }

            @JvmField
            var commentCount = 0

            fun setCommentCount(commentCount: Int) {
                this.commentCount = commentCount
            }

            /** 1 means comments are closed. */
            @JvmField
            var enableComment = 0

            fun setEnableComment(enableComment: Int) {
                this.enableComment = enableComment
            }

            /** 1 means sign-up has ended. */
            @JvmField
            var isFinish = 0

            var finish: Int
                get() = isFinish
                @JvmName("setFinishAlias")
                set(value) {
                    isFinish = value
                }

            fun setFinish(finish: Int) {
                isFinish = finish
            }

            @JvmField
            var signed = false

            fun setSigned(signed: Boolean) {
                this.signed = signed
            }

            @JvmField
            var liked = false

            var isLiked: Boolean
                get() = liked
                @JvmName("setIsLikedAlias")
                set(value) {
                    liked = value
                }

            fun setLiked(liked: Boolean) {
                this.liked = liked
            }

            /**
             * Not nullable, so that a caller's null check on it lets it read comments.size
             * directly; a JSON null still sets it to null.
             */
            var comments: ArrayList<CommentsBean> = ArrayList()
            var likes: ArrayList<LikesBean>? = null

            /**
             * DAPItem builds one from an ActivityCommentEntity document with safe calls, so all
             * fields but activityId are nullable.
             */
            class CommentsBean {
                var activityId = 0
                var activityType: Int? = null

                /** Who is replied to; none for a plain comment. */
                var toUserId: Int? = null

                /** 1 marks a reply to toUserId. */
                var commentType: Int? = null
                var commentUserId: Int? = null
                var comment: String? = null
                var createAt: String? = null
                var username: String? = null
                var tousername: String? = null
                var userId: Int? = null
            }

            /**
             * Some responses carry the liker as user_id instead of userId.
             */
            class LikesBean {
                var avatar: String? = null
                var userId = 0
                var user_id = 0
            }
        }
    }
}
