/*
 * Stores each chosen item index in the shared IntRef, where SelectPositionConfirmListener reads it
 * when the choice is confirmed.
 */
package com.norvebex.wwh.fragment

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

internal class SelectPositionListener(private val selectPosition: Ref.IntRef) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        selectPosition.element = which
    }
}
