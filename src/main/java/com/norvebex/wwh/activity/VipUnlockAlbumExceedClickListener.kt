/*
 * On click, hides the alert and opens a coin payment dialog for the album unlock, whose pay
 * choices all end in payUnlockAlbum.
 */
package com.norvebex.wwh.activity

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.norvebex.wwh.widget.PayCoinDialog

internal class VipUnlockAlbumExceedClickListener(val activity: UserDetailsActivity, private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // Uses hide rather than dismiss, so the dialog is not closed for good.
        alertDialog.hide()
        // openMoney 3 gives "60颜值币"; a null anywhere in the chain gives 100.
        PayCoinDialog.obtain(activity, "${activity.userDetailsData?.target?.openMoney?.times(20) ?: 100}颜值币")
                .show().setOnSelectPayWayListener(VipUnlockAlbumExceedPayListener(this))
    }
}
