/*
 * Clickable comment-text span that opens the comment author's user details; item is non-null here.
 */
package com.norvebex.wwh.item

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.blankj.utilcode.util.ColorUtils
import com.norvebex.wwh.R
import com.norvebex.wwh.activity.UserDetailsActivity
import com.norvebex.wwh.entity.FmListEntity

class CommentUserSpan(private val item: FmListEntity.DataBean.ListBean.CommentsBean) : ClickableSpan() {
    override fun onClick(widget: View) {
        // userId must be non-null, or the !! throws.
        UserDetailsActivity.open(widget.context, item.userId!!)
    }
    override fun updateDrawState(ds: TextPaint) {
        // Called before the assignments below so that they replace its color and underline.
        super.updateDrawState(ds)
        ds.color = ColorUtils.getColor(R.color._48B5FF)
        ds.isUnderlineText = false
    }

}
