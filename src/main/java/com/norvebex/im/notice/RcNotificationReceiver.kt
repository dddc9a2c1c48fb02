/*
 * Handles RongCloud push notification events. Arrivals are never consumed here. A tap on a system
 * or private conversation notification launches the app package and returns true to report the
 * click as handled.
 */
package com.norvebex.im.notice

import android.content.Context

import com.blankj.utilcode.util.AppUtils

import io.rong.push.PushType
import io.rong.push.RongPushClient
import io.rong.push.notification.PushMessageReceiver
import io.rong.push.notification.PushNotificationMessage

class RcNotificationReceiver : PushMessageReceiver() {

    override fun onNotificationMessageArrived(context: Context?, pushType: PushType?,
            pushNotificationMessage: PushNotificationMessage?): Boolean {
        return false
    }

    override fun onNotificationMessageClicked(context: Context?, pushType: PushType?,
            pushNotificationMessage: PushNotificationMessage?): Boolean {
        // A null message gives a null conversation type, so it matches neither branch and falls
        // through to returning false.
        if (pushNotificationMessage?.conversationType == RongPushClient.ConversationType.SYSTEM) {
            AppUtils.launchApp("com.norvebex.wwh")
            return true
        }

        if (pushNotificationMessage?.conversationType == RongPushClient.ConversationType.PRIVATE) {
            AppUtils.launchApp("com.norvebex.wwh")
            return true
        }

        return false
    }
}
