/*
 * Click listener that dismisses the dialog it holds, whichever view triggered the click.
 */
package com.norvebex.wwh.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

class MainActivityHelloDismissListener(
    private var dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
