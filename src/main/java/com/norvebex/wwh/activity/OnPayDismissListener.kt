/*
 * Dismisses the held AlertDialog on click; the view argument may be null.
 */
package com.norvebex.wwh.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class OnPayDismissListener(val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
