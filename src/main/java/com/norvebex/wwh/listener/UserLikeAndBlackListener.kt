/*
 * Callback that receives an isLike integer for the user with the given id.
 */
package com.norvebex.wwh.listener

interface UserLikeAndBlackListener {
    fun isLike(isLike:Int,userId:Int)
}
