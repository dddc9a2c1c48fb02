/*
 * Hides the DialogUtil prompt on click, passing 0 to its hide method.
 */
package com.norvebex.wwh.activity

import android.view.View
import com.norvebex.base.utils.DialogUtil

internal class UnlockAlbumHideListener(private val dialogUtil: DialogUtil) : View.OnClickListener {
    override fun onClick(view: View) { dialogUtil.hide(0) }
}
