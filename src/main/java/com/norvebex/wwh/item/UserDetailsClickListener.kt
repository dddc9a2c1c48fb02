/*
 * Opens the tapped entry author's UserDetailsActivity unless the stored "USER_SEX_NORVEBEX" value
 * equals the entry's sex.
 */
package com.norvebex.wwh.item

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.wwh.activity.UserDetailsActivity
import com.norvebex.wwh.entity.FmListEntity

class UserDetailsClickListener(private val data: FmListEntity.DataBean.ListBean) : OnDelayClickListener() {
    override fun onDelayClick(view: View) {
        // Unlike ActivityClickListener, this does not compare against SP.getUserId(), so a
        // matching sex blocks even the current user's own entry.
        if(SP.get().getInt("USER_SEX_NORVEBEX") == data.sex){
            if(data.sex == 1){
                ToastUtils.showShort("男士无法查看其它男士详情")
            }else{
                ToastUtils.showShort("女士无法查看其它女士详情")
            }
            return
        }
        UserDetailsActivity.open(view.context, data.userId)
    }

}
