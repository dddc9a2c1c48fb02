/*
 * Click listener that dismisses the dialog given at construction; the clicked view is not used.
 */
package com.norvebex.wwh.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

class MainActivityDialogDismissListener(
    private var dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
