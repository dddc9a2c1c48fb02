/*
 * Closes the given AlertDialog on any click of the view it is attached to.
 */
package com.norvebex.wwh.activity

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class UnlockMeAlbumClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) { dialog.dismiss() }
}
