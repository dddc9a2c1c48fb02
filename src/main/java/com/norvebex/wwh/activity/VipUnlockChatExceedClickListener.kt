/*
 * On click, closes the alert and opens a 100-coin payment dialog for the chat unlock, whose pay
 * choices all call payUnlockChat.
 */
package com.norvebex.wwh.activity

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.norvebex.wwh.widget.PayCoinDialog

internal class VipUnlockChatExceedClickListener(val activity: UserDetailsActivity, private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        alertDialog.dismiss()
        PayCoinDialog.obtain(activity, "100颜值币").show().setOnSelectPayWayListener(VipUnlockChatExceedPayListener(this))
    }
}
