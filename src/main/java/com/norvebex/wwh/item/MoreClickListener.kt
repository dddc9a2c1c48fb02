/*
 * Shared stateless listener that only shows a fixed toast when tapped.
 */
package com.norvebex.wwh.item

import android.view.View
import com.blankj.utilcode.util.ToastUtils

object MoreClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        ToastUtils.showShort("更多")
    }
}
