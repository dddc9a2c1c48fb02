/*
 * Holds a process-wide list of UserCommentListener objects, joined with add and left with remove,
 * and notifyData passes one activity's id and comment list to each of them in registration order.
 */
package com.norvebex.wwh.listener

import com.norvebex.wwh.entity.FmListEntity

class RequireComment {
    companion object{
        var arrayList: ArrayList<UserCommentListener>? = ArrayList()
        fun add(commentListener: UserCommentListener){
            arrayList?.add(commentListener)
        }

        fun remove(commentListener: UserCommentListener){
            arrayList?.remove(commentListener)
        }

        fun notifyData(activityId: Int,comment:ArrayList<FmListEntity.DataBean.ListBean.CommentsBean>){
            arrayList!!.forEach {
                it.comment(activityId,comment)
            }

        }
    }
}
