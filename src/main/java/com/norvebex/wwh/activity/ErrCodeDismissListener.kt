/*
 * Dismisses the held AlertDialog when the attached view is clicked, nothing more.
 */
package com.norvebex.wwh.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

// 提示异常CODE
internal class ErrCodeDismissListener(val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
