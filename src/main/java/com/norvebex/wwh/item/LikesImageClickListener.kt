/*
 * Opens the user details of the liker whose avatar at index i was tapped.
 */
package com.norvebex.wwh.item

import android.widget.ImageView
import com.norvebex.wwh.activity.UserDetailsActivity
import com.norvebex.wwh.entity.FmListEntity
import com.norvebex.wwh.widget.AutoNewLineLayout

class LikesImageClickListener(private val data: FmListEntity.DataBean.ListBean, private val ivImage: ImageView) : AutoNewLineLayout.ImageClickListener {
    override fun onClick(i: Int) {
        // user_id is only used when userId is not set
        if(data.likes!![i].user_id != 0 && data.likes!![i].userId == 0){
            UserDetailsActivity.open(ivImage.context, data.likes!![i].user_id)
            return
        }
        UserDetailsActivity.open(ivImage.context, data.likes!![i].userId)
    }
}
