/*
 * Open, empty implementation of UserCommentListener, so a subclass overrides comment only where it
 * needs the list.
 */
package com.norvebex.wwh.activity

import com.norvebex.wwh.entity.FmListEntity
import com.norvebex.wwh.listener.UserCommentListener

open class UserCommentListenerStub : UserCommentListener {
    override fun comment(
        activityId: Int,
        comment: ArrayList<FmListEntity.DataBean.ListBean.CommentsBean>) {
    }
}
