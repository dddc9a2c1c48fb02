/*
 * Callback that receives the comment list for the activity with the given id.
 */
package com.norvebex.wwh.listener

import com.norvebex.wwh.entity.FmListEntity

interface UserCommentListener {
    fun comment(activityId: Int,comment:ArrayList<FmListEntity.DataBean.ListBean.CommentsBean>)
}
