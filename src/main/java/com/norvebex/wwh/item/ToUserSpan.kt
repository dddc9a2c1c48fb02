/*
 * Clickable span that opens the details of the reply's target user.
 */
package com.norvebex.wwh.item

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.blankj.utilcode.util.ColorUtils
import com.norvebex.wwh.R
import com.norvebex.wwh.activity.UserDetailsActivity
import com.norvebex.wwh.entity.FmListEntity

class ToUserSpan(private val item: FmListEntity.DataBean.ListBean.CommentsBean) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Uses toUserId, not userId; a null toUserId makes the !! throw.
        UserDetailsActivity.open(widget.context, item.toUserId!!)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Runs first so that the custom color and the missing underline replace its defaults.
        super.updateDrawState(ds)
        ds.color = ColorUtils.getColor(R.color._48B5FF)
        ds.isUnderlineText = false
    }

}
