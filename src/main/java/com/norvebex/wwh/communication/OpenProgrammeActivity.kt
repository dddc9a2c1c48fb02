/*
 * Logs the data, then opens DAPActivity for the activity_id in a system-message DataBean with 1
 * and the message's to_user_id, where OpenDynamicActivity passes -1. Other data is ignored.
 */
package com.norvebex.wwh.communication

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.norvebex.base.ModuleCmnct
import com.norvebex.wwh.activity.DAPActivity
import com.norvebex.wwh.im.entity.ESystemDetailList
import java.lang.ref.WeakReference

class OpenProgrammeActivity : ModuleCmnct.Execute {
    override fun execute(context: WeakReference<Context>?, data: Any?) {
        LogUtils.d("跳转节目详情",data)
        if (data !is ESystemDetailList.DataBean){
            return
        }
        val activityId = data.body.activity_id
        DAPActivity.open(context?.get() as Activity,activityId,1,data.to_user_id)
    }
}
