/*
 * On click, closes the alert, shows a loading view and posts the chat unlock request for the
 * viewed user.
 */
package com.norvebex.wwh.activity

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.view.LoadView

internal class VipUnlockChatClickListener(val activity: UserDetailsActivity, private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        alertDialog.dismiss()
        val loadView = LoadView.obtain(activity).show()
        // If userId or anything before it is null, toString yields the text "null", and that is
        // what gets sent.
        ApiRequest.obtain(activity).postVipUnlockChat(activity.userDetailsData?.target?.userId.toString()).execute(VipUnlockChatCallback(this, loadView))
    }
}
