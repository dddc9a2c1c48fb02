package com.norvebex.wwh.activity

import android.view.View
import android.widget.ImageView
import com.norvebex.wwh.R
import kotlin.jvm.internal.Ref

internal class ZfbPayClickListener(private val payType: Ref.IntRef, private val ivZfb: ImageView,
                                   private val ivWx: ImageView, private val ivWallet: ImageView) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Writes 1 into payType and highlights only ivZfb. It runs the same reset as the wallet
        // and Wx listeners, so the last listener clicked decides the value left in a payType
        // reference they share.
        payType.element = 1
        ivZfb.setImageResource(R.drawable.open_vip_yes)
        ivWx.setImageResource(R.drawable.open_vip_no)
        ivWallet.setImageResource(R.drawable.open_vip_no)
    }
}
