/*
 * Closes the unlock-fee prompt, then asks ModuleCmnct to run a command chosen by the user's
 * gender, passing the target view's context.
 */
package com.norvebex.wwh.activity

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.norvebex.base.ModuleCmnct
import com.norvebex.base.utils.SP
import java.lang.ref.WeakReference

// 提示解锁金额
internal class SeeContactFeeClickListener(val alertDialog: AlertDialog, val targetView: View) :
    View.OnClickListener {
    override fun onClick(v: View) {
        alertDialog.dismiss()
        // SP.isGirl picks the command: 15 when false, 16 when true; the context is wrapped in a
        // WeakReference.
        if (!SP.isGirl()) {
            // 男士
            ModuleCmnct.get().execute(15, WeakReference(targetView.context), "")
        } else {
            ModuleCmnct.get().execute(16, WeakReference(targetView.context), "")
        }
    }

}
