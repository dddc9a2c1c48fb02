/*
 * Hides the DialogUtil given at construction when the attached view is clicked, using hide rather
 * than dismiss.
 */
package com.norvebex.wwh.fragment

import android.view.View
import com.norvebex.base.utils.DialogUtil

internal class ExchangeClickListener(private val dialog: DialogUtil) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.hide()
    }
}
