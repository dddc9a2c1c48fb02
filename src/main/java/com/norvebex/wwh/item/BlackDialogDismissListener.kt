/*
 * Closes the given DialogUtil on a tap by calling hide with no argument.
 */
package com.norvebex.wwh.item

import android.view.View
import com.norvebex.base.utils.DialogUtil

class BlackDialogDismissListener(val dialogUtil: DialogUtil) : View.OnClickListener {
    override fun onClick(view: View) {
        dialogUtil.hide()
    }
}
