/*
 * Confirms ending sign-up for a feed entry and refuses when it has already ended.
 */
package com.norvebex.wwh.item

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.wwh.entity.FmListEntity

class EndSignupClickListener(val item : DAPItem,val data : FmListEntity.DataBean.ListBean) : OnDelayClickListener() {
    override fun onDelayClick(view: View) {
        // EndSignupConfirmListener sets isFinish to 1 after success, so a second tap stops here.
        if(data.isFinish == 1){
            ToastUtils.showShort("报名已结束")
            return
        }
        AlertDialog.Builder(view.context)
                .setMessage("确定结束报名")
                .setNegativeButton("取消",null)
                .setPositiveButton("确定",EndSignupConfirmListener(item, data, view))
                .show()

    }

}
