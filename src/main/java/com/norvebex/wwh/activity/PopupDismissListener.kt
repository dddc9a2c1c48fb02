/*
 * When the popup reports dismissal, this calls dismiss on the PopupWindow it was built with.
 */
package com.norvebex.wwh.activity

import android.widget.PopupWindow

internal class PopupDismissListener(private val popupWindow: PopupWindow) : PopupWindow.OnDismissListener {
    override fun onDismiss() { popupWindow.dismiss() }
}
