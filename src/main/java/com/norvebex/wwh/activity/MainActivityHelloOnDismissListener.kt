/*
 * On dismissal of the dialog it listens to, dismisses its own stored dialog; the parameter shadows
 * that field, hence this.
 */
package com.norvebex.wwh.activity

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

class MainActivityHelloOnDismissListener(
    private var dialog: AlertDialog
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        this.dialog.dismiss()
    }
}
