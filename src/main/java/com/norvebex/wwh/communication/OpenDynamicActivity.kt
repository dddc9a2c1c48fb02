/*
 * Opens DAPActivity for the activity_id in a system-message DataBean, passing -1 and the message's
 * to_user_id. Any other data type is ignored. OpenProgrammeActivity does the same but passes 1.
 */
package com.norvebex.wwh.communication

import android.app.Activity
import android.content.Context
import com.norvebex.base.ModuleCmnct
import com.norvebex.wwh.activity.DAPActivity
import com.norvebex.wwh.im.entity.ESystemDetailList
import java.lang.ref.WeakReference

class OpenDynamicActivity : ModuleCmnct.Execute {
    override fun execute(context: WeakReference<Context>?, data: Any?) {
        if (data !is ESystemDetailList.DataBean){
            return
        }
        val activityId = data.body.activity_id
        DAPActivity.open(context?.get() as Activity,activityId,-1,data.to_user_id)
    }
}
