/*
 * Reuses the kit's standard location item and read-state display, overriding only the tap handler.
 * A tap opens RcAMapPreviewActivity with the tapped message.
 */
package com.norvebex.im.provider

import android.view.View

import com.norvebex.im.activity.RcAMapPreviewActivity

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.LocationMessageItemProvider
import io.rong.message.LocationMessage

@ProviderTag(messageContent = LocationMessage::class, showReadState = true)
class RcLocationMessageItemProvider:LocationMessageItemProvider() {

    override fun onItemClick(
        view: View?,
        position: Int,
        content: LocationMessage?,
        message: UIMessage?
    ) {
        val context = view?.context
        // Requires a non-null view context and message; the !! operators throw if either is null.
        RcAMapPreviewActivity.start(context!!, message!!)
    }
}
