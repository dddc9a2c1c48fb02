/*
 * On confirm, passes the wrapped listener the index last stored in the shared IntRef, written by
 * SelectPositionListener, ignoring the index the dialog supplies.
 */
package com.norvebex.wwh.fragment

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

internal class SelectPositionConfirmListener(private val onClickListener: DialogInterface.OnClickListener, private val selectPosition: Ref.IntRef) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        onClickListener.onClick(di, selectPosition.element)
    }
}
