/*
 * Marks Alipay as the chosen pay option by writing 1 into the shared payType holder, then gives
 * only the ivZfb icon the selected drawable.
 */
package com.norvebex.wwh.activity

import android.view.View
import android.widget.ImageView
import com.norvebex.wwh.R
import kotlin.jvm.internal.Ref

internal class PayTypeZfbListener(
    private val payType: Ref.IntRef,
    private val ivZfb: ImageView,
    private val ivWx: ImageView,
    private val ivWallet: ImageView
) : View.OnClickListener {
    override fun onClick(v: View) {
        payType.element = 1
        ivZfb.setImageResource(R.drawable.open_vip_yes)
        ivWx.setImageResource(R.drawable.open_vip_no)
        ivWallet.setImageResource(R.drawable.open_vip_no)
    }
}
