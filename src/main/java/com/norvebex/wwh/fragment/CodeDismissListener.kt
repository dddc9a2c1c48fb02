/*
 * When any dismissal is reported, dismisses the AlertDialog held from construction, whatever
 * DialogInterface the callback names.
 */
package com.norvebex.wwh.fragment

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

internal class CodeDismissListener(private val dialog: AlertDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        dialog.dismiss()
    }
}
