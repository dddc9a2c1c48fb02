/*
 * Runs when ending sign-up is confirmed. It shows a loading dialog and sends the end-sign-up
 * request for the entry's activityId. On success it marks the entry finished locally and refreshes
 * both the list and RequireActivity; on failure it shows the error.
 */
package com.norvebex.wwh.item

import android.content.DialogInterface
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.wwh.entity.FmListEntity
import com.norvebex.wwh.listener.RequireActivity

class EndSignupConfirmListener(val item : DAPItem,val data : FmListEntity.DataBean.ListBean,val view : View) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        // The dialog may be null, so both callbacks dismiss it with a safe call before doing
        // anything else.
        val qmuiTipDialog: QMUITipDialog? = TipDialogUtil.showLoading(view.context, "结束中...")
        ApiRequest.obtain(view.context).putEndProgramSign(data.activityId.toString())
                .execute(object : NetBack<Any>() {
                    override fun onSuccess(s: Any?, json: String?) {
                        qmuiTipDialog?.dismiss()

                        // Updating data in place means EndSignupClickListener's isFinish check
                        // blocks further attempts once the adapter redraws.
                        data.isFinish = 1
                        item.mBaseRA.notifyDataSetChanged()
                        RequireActivity.notifyData(0, data.activityId, data.liked, data.likeCount, data.enableComment, false, 1, 0)

                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        qmuiTipDialog?.dismiss()
                        ToastUtils.showShort(e?.message)
                    }
                })
    }

}
