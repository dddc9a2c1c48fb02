/*
 * Closes the held AlertDialog when the attached view is clicked, and does nothing else.
 */
package com.norvebex.wwh.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class SeeContactChatAccountOkDismissListener(val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        alertDialog.dismiss()
    }

}
