/*
 * Click listener that closes the alert dialog it was built with, whatever view was clicked.
 */
package com.norvebex.wwh.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

class MainActivityAlertDismissListener(
    private var alertDialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
