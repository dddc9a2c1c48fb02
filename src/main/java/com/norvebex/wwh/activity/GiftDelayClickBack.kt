/*
 * Reads content and cartoonUrl from the data field of the gift dialog's JSON result and hands them
 * to the activity, starting the animation before the gift entry.
 */
package com.norvebex.wwh.activity

import com.norvebex.wwh.dialog.GiftDialog
import org.json.JSONObject

// 礼物
class GiftDelayClickBack(val listener: GiftDelayClickListener) : GiftDialog.GiftBack {
    override fun onBack(s: String) {
        // data is parsed again from its string form; a missing key throws JSONException.
        val content = JSONObject(JSONObject(s).getString("data")).getString("content")
        val cartoonUrl = JSONObject(JSONObject(s).getString("data")).getString("cartoonUrl")
        listener.activity.startGif(cartoonUrl)
        listener.activity.startGiftInAnim(content)
    }
}
