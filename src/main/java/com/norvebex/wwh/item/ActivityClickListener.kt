/*
 * Opens DAPActivity for a tapped feed entry unless the tap comes from DAPActivity itself or a
 * same-sex rule blocks it. The rule compares the int stored under "USER_SEX_NORVEBEX" with the
 * entry's sex, and it always lets the entry's own author through.
 */
package com.norvebex.wwh.item

import android.app.Activity
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.wwh.activity.DAPActivity
import com.norvebex.wwh.entity.FmListEntity

class ActivityClickListener(val data : FmListEntity.DataBean.ListBean) : OnDelayClickListener() {
    override fun onDelayClick(view: View) {
        // A tap inside DAPActivity does nothing, so the screen never opens on top of itself.
        if(view.context is DAPActivity){
            return
        }
        if (data.activityType == 0){
            // Example: stored 1 and data.sex 1 block another author's entry but open one whose
            // userId matches SP.getUserId().
            if(SP.get().getInt("USER_SEX_NORVEBEX") == data.sex && SP.getUserId() != data.userId){
                if(data.sex == 1){
                    ToastUtils.showShort("男士无法查看其它男士详情")
                }else{
                    ToastUtils.showShort("女士无法查看其它女士详情")
                }
                return
            }
            // activityType 0 passes 1 and any other type passes -1; view.context must be an
            // Activity for this cast to succeed.
            DAPActivity.open(view.context as Activity, data.activityId,1, data.userId)
        }else{
            if(SP.get().getInt("USER_SEX_NORVEBEX") == data.sex && SP.getUserId() != data.userId){
                if(data.sex == 1){
                    ToastUtils.showShort("男士无法查看其它男士动态")
                }else{
                    ToastUtils.showShort("女士无法查看其它女士动态")
                }
                return
            }
            DAPActivity.open(view.context as Activity, data.activityId,-1, data.userId)
        }
    }

}
