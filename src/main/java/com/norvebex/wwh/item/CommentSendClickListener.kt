/*
 * Sends the text of a comment box through the DAPItem it was built with, either as a new comment
 * or as a reply.
 */
package com.norvebex.wwh.item

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.norvebex.base.BaseRA
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.wwh.entity.FmListEntity

class CommentSendClickListener(val item : DAPItem,val etReleaseCommentContent : EditText, val type : String,val viewHolder : BaseRA.ViewHold,val itemData : FmListEntity.DataBean.ListBean,val commentsBean : FmListEntity.DataBean.ListBean.CommentsBean?) : OnDelayClickListener() {
    override fun onDelayClick(view: View) {
        // TextUtils.isEmpty only checks for zero length, so text made only of spaces is still
        // sent.
        if (TextUtils.isEmpty(etReleaseCommentContent.text.toString())) {
            ToastUtils.showShort("请输入评论/回复内容")
            return
        }
        KeyboardUtils.hideSoftInput(etReleaseCommentContent)
        // Any type other than "0" sends a reply; if commentsBean is null, the reply target is the
        // string "null".
        if (type != "0") {
            item.commentReply(viewHolder, itemData, etReleaseCommentContent.text.toString(), commentsBean?.commentUserId.toString())
        } else {
            item.comment(viewHolder, itemData, etReleaseCommentContent.text.toString())
        }

    }

}
