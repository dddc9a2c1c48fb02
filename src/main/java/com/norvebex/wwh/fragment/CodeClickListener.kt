/*
 * Dismisses the AlertDialog given at construction whenever the attached view is clicked.
 */
package com.norvebex.wwh.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class CodeClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
