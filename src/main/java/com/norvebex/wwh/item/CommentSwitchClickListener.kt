/*
 * Handles a tap on the popup's comment-switch entry: it closes the popup, shows a loading dialog
 * and sends putCommentSwitch for the current item's activityId. On success it flips enableComment
 * locally, redraws the whole adapter and broadcasts the item's new state through
 * RequireActivity.notifyData; on error it only closes the dialog and toasts the exception message.
 */
package com.norvebex.wwh.item

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.wwh.listener.RequireActivity

class CommentSwitchClickListener(
    private val item: DAPItem,
    private val qmuiPopup: QMUIPopup
) : OnDelayClickListener() {

    override fun onDelayClick(view: View) {
        qmuiPopup.dismiss()
        val dialog = TipDialogUtil.showLoading(view.context, "禁止中...")
        // If mCurrentItemData is null, Kotlin's nullable toString sends the literal text "null" as
        // the id.
        ApiRequest.obtain(item.mCurrentItemView?.itemView)
            .putCommentSwitch(item.mCurrentItemData?.activityId.toString())
            .execute(object : NetBack<Any>() {
                override fun onSuccess(data: Any?, json: String?) {
                    dialog?.let {
                        it.dismiss()
                    }
                    // Toggle the comment switch locally
                    item.mCurrentItemData?.apply {
                        // Only 1 maps to 0, and 0 or any other value maps to 1, so a stored 1
                        // becomes 0 and a 0 becomes 1.
                        enableComment = if (item.mCurrentItemData?.enableComment == 1) 0 else 1
                    }
                    item.mBaseRA.notifyDataSetChanged()
                    // This runs after the toggle, so the broadcast carries the new enableComment
                    // value along with the unchanged liked, likeCount and signed values.
                    RequireActivity.notifyData(
                        0,
                        item.mCurrentItemData!!.activityId,
                        item.mCurrentItemData!!.liked,
                        item.mCurrentItemData!!.likeCount,
                        item.mCurrentItemData!!.enableComment,
                        item.mCurrentItemData!!.signed,
                        0,
                        0
                    )
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    dialog?.let {
                        it.dismiss()
                    }
                    ToastUtils.showShort(e?.message)
                }
            })
    }
}
