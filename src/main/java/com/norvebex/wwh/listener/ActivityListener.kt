/*
 * Callbacks through which a listener learns that one activity's delete, like, comment, sign-up,
 * end or release state changed.
 */
package com.norvebex.wwh.listener

interface ActivityListener {
    fun ActivityDelete(isDelete:Int,activityId: Int)
    fun ActivityLike(liked:Boolean,likeCount:Int,activityId: Int)
    fun ActivityCommentSwitch(isComment:Int,activityId: Int)
    //修改活动是否报名
    fun ActivitySign(signed:Boolean,activityId: Int)
    //修改活动是否结束
    fun ActivityEnd(isEnd:Int,activityId: Int)

    //修改活动是否发布
    fun ActivityRelease(isRelease:Int)
}
