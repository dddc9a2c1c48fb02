/*
 * Opens UserDetailsActivity with the given data. Both the context and data must be non-null, or
 * the !! throws.
 */
package com.norvebex.wwh.communication

import android.content.Context
import com.norvebex.base.ModuleCmnct
import com.norvebex.wwh.activity.UserDetailsActivity
import java.lang.ref.WeakReference

class OpenHomepage : ModuleCmnct.Execute {
    override fun execute(context: WeakReference<Context>?, data: Any?) {
        UserDetailsActivity.open(context?.get()!!,data!!)
    }
}
