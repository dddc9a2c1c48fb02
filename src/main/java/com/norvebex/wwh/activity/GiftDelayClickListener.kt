/*
 * On click, opens a GiftDialog aimed at the shown user's id and routes its result through
 * GiftDelayClickBack.
 */
package com.norvebex.wwh.activity

import android.view.View
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.wwh.dialog.GiftDialog

class GiftDelayClickListener(val activity: UserDetailsActivity) : OnDelayClickListener() {
    override fun onDelayClick(v: View) {
        // 礼物
        if (activity.userDetailsData == null) {

            // Without loaded details there is no target id, so the click does nothing.
            return
        }
        GiftDialog(activity, activity.userDetailsData!!.target!!.userId.toString(), "", GiftDelayClickBack(this))
            .show()
    }

}
