/*
 * Process-wide registry of UserLikeAndBlackListener objects, filled by add and emptied by remove;
 * notifyData gives every registered listener the same isLike value and user id, in registration
 * order.
 */
package com.norvebex.wwh.listener

class RequireLikeAndBlackList {

    companion object {
        var arrayList: ArrayList<UserLikeAndBlackListener>? = ArrayList()
        fun add(likeAndBlackListener: UserLikeAndBlackListener){
            arrayList?.add(likeAndBlackListener)
        }

        fun remove(likeAndBlackListener: UserLikeAndBlackListener){
            arrayList?.remove(likeAndBlackListener)
        }

        fun notifyData(isLike:Int,userId:Int){
            arrayList!!.forEach {
                it.isLike(isLike,userId)
            }
        }
    }
}
