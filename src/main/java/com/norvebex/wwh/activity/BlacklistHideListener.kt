/*
 * Calls hide(0) on the held DialogUtil whenever the attached view is clicked.
 */
package com.norvebex.wwh.activity

import android.view.View
import com.norvebex.base.utils.DialogUtil

internal class BlacklistHideListener(val dialogUtil: DialogUtil) : View.OnClickListener {
    override fun onClick(v: View) {
        dialogUtil.hide(0)
    }

}
