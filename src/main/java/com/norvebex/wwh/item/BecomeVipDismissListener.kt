/*
 * Closes the given DialogUtil on a tap by calling hide with -1.
 */
package com.norvebex.wwh.item

import android.view.View
import com.norvebex.base.utils.DialogUtil

class BecomeVipDismissListener(private val dialogUtil: DialogUtil) : View.OnClickListener {
    override fun onClick(view: View) {
        dialogUtil.hide(-1)
    }
}
