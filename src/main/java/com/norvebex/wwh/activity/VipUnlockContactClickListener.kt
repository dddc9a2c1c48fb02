/*
 * Click handler for the VIP unlock-contact dialog. It closes the dialog, shows a LoadView and
 * posts the target user's id, then hands itself and the loading view to VipUnlockContactCallback.
 */
package com.norvebex.wwh.activity

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.view.LoadView
import com.norvebex.wwh.entity.UserDetailsEntity

internal class VipUnlockContactClickListener(
    val activity: UserDetailsActivity, private val alertDialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        alertDialog.dismiss()
        val loadView = LoadView.obtain(activity).show()
        // If userDetailsData, target or userId is null, toString sends the text "null".
        ApiRequest.obtain(activity)
            .postVipUnlockContact(activity.userDetailsData?.target?.userId.toString())
            .execute(VipUnlockContactCallback(this@VipUnlockContactClickListener, loadView))
    }

}
