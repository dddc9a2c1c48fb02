package com.norvebex.wwh.item

import android.view.View
import com.norvebex.base.utils.DialogUtil

class RealAuthDismissListener(private val dialogUtil: DialogUtil) : View.OnClickListener {
    override fun onClick(view: View) {
        // Hides with -1, as BecomeVipDismissListener does.
        dialogUtil.hide(-1)
    }
}
