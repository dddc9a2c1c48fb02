/*
 * Marks WeChat as the chosen pay option by writing 2 into the shared payType holder, then gives
 * only the WeChat icon the selected drawable.
 */
package com.norvebex.wwh.activity

import android.view.View
import android.widget.ImageView
import com.norvebex.wwh.R
import kotlin.jvm.internal.Ref

internal class PayTypeWxListener(
    private val payType: Ref.IntRef,
    private val ivZfb: ImageView,
    private val ivWx: ImageView,
    private val ivWallet: ImageView
) : View.OnClickListener {
    override fun onClick(v: View) {
        payType.element = 2
        ivZfb.setImageResource(R.drawable.open_vip_no)
        ivWx.setImageResource(R.drawable.open_vip_yes)
        ivWallet.setImageResource(R.drawable.open_vip_no)
    }
}
