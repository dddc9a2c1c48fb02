/*
 * Gift button for the chat input bar. A tap maps the chat target's id to an app user id through
 * the API, then opens GiftDialog for that user. When a gift is chosen, its content and cartoonUrl
 * are broadcast with action "userGift", and an RcGiftMessage carrying cartoonUrl is sent as a
 * private message; the send callbacks do nothing.
 */
package com.norvebex.wwh.im.plugin

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.im.activity.ConversationActivity
import com.norvebex.im.interfaces.OnActivityResultListener
import com.norvebex.wwh.R
import com.norvebex.wwh.dialog.GiftDialog
import com.norvebex.wwh.im.message.RcGiftMessage
import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imkit.plugin.DestructPlugin
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import org.json.JSONObject

class RcGiftPlugin : DestructPlugin(), OnActivityResultListener, IRongCallback.ISendMessageCallback {

    var extension: RongExtension? = null

    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.mipmap.icon_gift_call)
    }

    override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
        this.extension = extension
        ConversationActivity.addOnActivityResultListener(this)
        // extension must be non-null here, since targetId is read with !!.
        ApiRequest.obtain().getRyUseridToUserid(extension!!.targetId).execute(object :
            StringCallback() {

            override fun onSuccess(response: Response<String>?) {
                response?.body()?.let {
                    // A missing body, data object or userId, or a fragment without an activity,
                    // ends the callback quietly and no dialog is shown.
                    val userId =
                        Json.parse(it)?.getJSONObject("data")?.getIntValue("userId") ?: return@let
                    //打开礼物弹框
                    GiftDialog(currentFragment?.activity ?: return@let, userId.toString(), "", object :
                        GiftDialog.GiftBack {
                        override fun onBack(data: String?) {
                            // The dialog result holds a "data" field that is itself a JSON string,
                            // so it is parsed twice, e.g.
                            // {"data":"{\"content\":\"...\",\"cartoonUrl\":\"...\"}"}; a missing
                            // key throws JSONException.
                            var content =
                                JSONObject(JSONObject(data).getString("data")).getString(
                                    "content"
                                )
                            var cartoonUrl =
                                JSONObject(JSONObject(data).getString("data")).getString(
                                    "cartoonUrl"
                                )
                            val intent = Intent("userGift")
                            intent.putExtra("content", content)
                            intent.putExtra("cartoonUrl", cartoonUrl)
                            currentFragment?.activity!!.sendBroadcast(intent)
                            val message = RcGiftMessage.obtain(cartoonUrl)
                            // The conversation type is always PRIVATE here, whatever type the
                            // extension's conversation has.
                            val imageMessage = Message.obtain(
                                extension?.targetId, Conversation.ConversationType.PRIVATE, message
                            )
                            // A new RcGiftPlugin serves only as the send callback. Its onAttached,
                            // onError and onSuccess are empty, so send results are ignored.
                            RongIM.getInstance().sendMessage(
                                imageMessage,
                                "[礼物]",
                                "[礼物]",
                                RcGiftPlugin()
                            )
                        }
                    }).show()
                }
            }

        })
    }

    override fun onAttached(p0: Message?) {
    }

    override fun obtainTitle(context: Context?): String? {
        return "礼物"
    }

    override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {

    }

    override fun onSuccess(p0: Message?) {
    }
}
