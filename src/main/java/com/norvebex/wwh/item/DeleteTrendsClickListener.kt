/*
 * Deletes the current item's activity after the user confirms. A tap closes the popup and opens a
 * confirmation AlertDialog; the cancel button has a null listener, so it only closes the dialog
 * and nothing is sent. Confirming shows a loading dialog and calls deleteActivity with the
 * activityId. On success the deletion is broadcast through RequireActivity.notifyData, and then
 * the activity hosting tvDeleteTrends is finished unless it is DynamicActivity, ProgramActivity,
 * UserDetailsActivity or MainActivity, which stay open. On error only the loading dialog closes
 * and the exception message is toasted.
 */
package com.norvebex.wwh.item

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.wwh.activity.DynamicActivity
import com.norvebex.wwh.activity.MainActivity
import com.norvebex.wwh.activity.ProgramActivity
import com.norvebex.wwh.activity.UserDetailsActivity
import com.norvebex.wwh.listener.RequireActivity

class DeleteTrendsClickListener(
    private val item: DAPItem,
    private val qmuiPopup: QMUIPopup,
    private val tvDeleteTrends: TextView
) : OnDelayClickListener() {

    override fun onDelayClick(view: View) {
        qmuiPopup.dismiss()
        // The dialog's context comes from the current item view, and the !! throws if the view
        // holder or its itemView is null when the tap arrives.
        AlertDialog.Builder(item.mCurrentItemView?.itemView?.context!!)
            .setMessage("确定删除动态？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { di, wh ->
                val qmuiTipDialog = TipDialogUtil.showLoading(
                    item.mCurrentItemView?.itemView?.context!!,
                    "删除中..."
                )
                // As in the comment-switch listener, a null mCurrentItemData turns the id into the
                // text "null".
                ApiRequest.obtain(item.mCurrentItemView?.itemView)
                    .deleteActivity(item.mCurrentItemData?.activityId.toString())
                    .execute(object : NetBack<Any>() {
                        override fun onSuccess(data: Any?, json: String?) {
                            qmuiTipDialog?.let {
                                it.dismiss()
                            }
                            // Type 1 marks a deletion, and liked, likeCount, enableComment and
                            // signed are sent as false or 0. The broadcast is issued before the
                            // host activity may be finished.
                            RequireActivity.notifyData(
                                1,
                                item.mCurrentItemData!!.activityId,
                                false,
                                0,
                                0,
                                false,
                                0,
                                0
                            )

                            // These screens stay open; any other host activity is closed
                            when (tvDeleteTrends.context) {
                                is DynamicActivity -> {
                                }
                                is ProgramActivity -> {
                                }
                                is UserDetailsActivity -> {
                                }
                                is MainActivity -> {
                                }
                                else -> {
                                    (tvDeleteTrends.context as Activity).finish()
                                }
                            }
                        }

                        // Neither notifyData nor finish runs on failure, so the host activity
                        // stays open.
                        override fun onError(response: Response<String>?, e: Exception?) {
                            qmuiTipDialog?.let {
                                it.dismiss()
                            }
                            ToastUtils.showShort(e?.message)
                        }
                    })
            }
            .show()
    }
}
