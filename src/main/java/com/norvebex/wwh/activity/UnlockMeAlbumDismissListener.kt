/*
 * When a dialog reports dismissal, this also dismisses the AlertDialog it was built with,
 * whichever dialog fired.
 */
package com.norvebex.wwh.activity

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

internal class UnlockMeAlbumDismissListener(private val dialog: AlertDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface) { dialog.dismiss() }
}
