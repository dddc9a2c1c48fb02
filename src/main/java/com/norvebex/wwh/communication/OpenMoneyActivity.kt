/*
 * Opens MoneyActivity from the referenced context, which must still be alive, since !! throws on
 * null.
 */
package com.norvebex.wwh.communication

import android.content.Context
import com.norvebex.base.ModuleCmnct
import com.norvebex.wwh.activity.MoneyActivity
import java.lang.ref.WeakReference

class OpenMoneyActivity : ModuleCmnct.Execute {
    override fun execute(context: WeakReference<Context>?, data: Any?) {
        MoneyActivity.open(context?.get()!!)
    }
}
