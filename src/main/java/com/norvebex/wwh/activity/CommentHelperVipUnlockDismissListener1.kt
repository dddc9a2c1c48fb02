/*
 * Click listener that only dismisses the held AlertDialog, with no other action on click.
 */
package com.norvebex.wwh.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

// 提示VIP会员可解锁查看
internal class CommentHelperVipUnlockDismissListener1(val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        alertDialog.dismiss()
    }

}
