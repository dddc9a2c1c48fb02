/*
 * Click listener whose only action is to dismiss the dialog passed to its constructor, ignoring
 * the clicked view.
 */
package com.norvebex.wwh.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

class MainActivityCheckUpdateDismissListener(
    private var dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
