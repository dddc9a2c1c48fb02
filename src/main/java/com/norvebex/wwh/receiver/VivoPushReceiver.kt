/*
 * Bridges the vivo push SDK to the Rong push manager. The registration id is passed on as a VIVO
 * token, and a clicked notification's content is converted into Rong's message type and passed on
 * as a click.
 */
package com.norvebex.wwh.receiver

import android.content.Context

import com.blankj.utilcode.util.LogUtils
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

import io.rong.push.PushManager
import io.rong.push.PushType
import io.rong.push.core.PushUtils
import io.rong.push.notification.PushNotificationMessage

class VivoPushReceiver : OpenClientPushMessageReceiver() {

    override fun onReceiveRegId(context: Context?, regId: String?) {
        LogUtils.d("vivo", "onReceiveRegId")
        PushManager.getInstance().onReceiveToken(context, PushType.VIVO, regId)
    }

    override fun onNotificationMessageClicked(context: Context?, message: UPSNotificationMessage?) {
        LogUtils.d("vivo", "onNotificationMessageClicked")
        // Content that cannot be converted yields null, and that click is then dropped without
        // notifying PushManager.
        val pushMessage: PushNotificationMessage? = PushUtils.transformToPushMessage(message?.content)
        if (pushMessage != null) {
            PushManager.getInstance().onNotificationMessageClicked(context, PushType.VIVO, pushMessage)
        }
    }

}
