/*
 * On a dismiss event, dismisses the AlertDialog held in the field; this. is needed because the
 * parameter shadows it.
 */
package com.norvebex.wwh.activity

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

// 显示通用申请弹框
internal class ApplyDialogOnDismissListener(val dialog: AlertDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        this.dialog.dismiss()
    }

}
