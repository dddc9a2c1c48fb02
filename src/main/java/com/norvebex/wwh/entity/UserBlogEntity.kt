package com.norvebex.wwh.entity

class UserBlogEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var list: ArrayList<ListBean>? = null

        /**
         * Same JSON as FmListEntity.DataBean.ListBean: the callers turn each item into one of
         * those by writing it with fastjson and reading it back, so only the fields declared here
         * carry over.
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
            var likeCount = 0
            var commentCount = 0
            var enableComment = 0
            var isFinish = 0
            var signed = false
            var liked = false
            var comments: ArrayList<FmListEntity.DataBean.ListBean.CommentsBean>? = null
            var likes: ArrayList<FmListEntity.DataBean.ListBean.LikesBean>? = null
        }
    }
}
