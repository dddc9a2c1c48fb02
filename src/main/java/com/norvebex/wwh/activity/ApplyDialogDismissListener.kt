/*
 * Closes the given AlertDialog when the view it is attached to is clicked.
 */
package com.norvebex.wwh.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

// 显示通用申请弹框
internal class ApplyDialogDismissListener(val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
