/*
 * Shares a web link to a WeChat chat or to Moments through the WeChat open SDK, with the app logo
 * as the thumbnail. Each wxShare overload registers the app and then starts a new background
 * thread. That thread checks that WeChat is installed, wraps the URL in a WXWebpageObject inside a
 * WXMediaMessage, scales the logo to 150x150 and sends a SendMessageToWX.Req. The overloads map
 * type to scene differently: the first uses 0 for Moments and 1 for chat, and the second uses 2
 * for Moments and 1 for chat and takes its title and description from the caller. Both return at
 * once, and exceptions on the thread are only printed, so the caller never learns the outcome.
 */
package com.norvebex.wwh.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvebex.wwh.R
import com.norvebex.wwh.constants.MyConstants

object ShareUtils {

    /**
     * 分享网页到微信或者朋友圈,使用内置的Logo
     *
     */
    fun wxShare(context: Context, type: Int, url: String) {

        val api = WXAPIFactory.createWXAPI(context, MyConstants.WEIXIN_APP_ID)
        api.registerApp(MyConstants.WEIXIN_APP_ID)

        // Bitmap decoding and the SDK call run on this thread, so wxShare returns before sharing
        // has happened.
        object : Thread() {
            override fun run() {
                if (api.isWXAppInstalled) {
                    try {
                        val webpageObject = WXWebpageObject()
                        webpageObject.webpageUrl = url

                        val msg = WXMediaMessage(webpageObject)

                        // type 0 sets only the title, type 1 sets the title and the description,
                        // and any other value leaves both unset.
                        when (type) {
                            0 -> msg.title = "颜值"
                            1 -> {
                                msg.title = "颜值"
                                msg.description = "看电影、玩游戏、去旅游......颜值最高的附近交友平台。"
                            }
                        }


                        // The logo is decoded at full size, scaled to a 150x150 thumbnail, and the
                        // full-size bitmap is recycled because only the scaled copy is sent.
                        val bmp = BitmapFactory.decodeResource(context.resources, R.mipmap.app_logo)
                        val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true)
                        bmp.recycle()
                        msg.thumbData = wxShareUtils.bmpToByteArray(thumbBmp, true)


                        val req = SendMessageToWX.Req()
                        // The result is "webpage" followed by the current time in milliseconds.
                        req.transaction = buildTransaction("webpage")
                        req.message = msg

                        // The same type that picked the text above picks the target here: 0 means
                        // Moments and 1 means a single chat.
                        when (type) {
                            0 -> req.scene = SendMessageToWX.Req.WXSceneTimeline
                            1 -> req.scene = SendMessageToWX.Req.WXSceneSession
                        }
                        api.sendReq(req)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // A plain Thread has no Looper, so the toast is posted to the main looper to
                    // run on the UI thread.
                    val handler = Handler(Looper.getMainLooper())
                    handler.post { ToastUtils.showShort("请先安装微信客户端") }
                }
            }
        }.start()
    }

    /**
     * 分享网页到微信或者朋友圈,使用内置的Logo
     *
     */
    fun wxShare(context: Context, type: Int, url: String, title: String, desc: String, image: String) {

        val api = WXAPIFactory.createWXAPI(context, MyConstants.WEIXIN_APP_ID)
        api.registerApp(MyConstants.WEIXIN_APP_ID)

        object : Thread() {
            override fun run() {
                if (api.isWXAppInstalled) {
                    try {

                        val webpageObject = WXWebpageObject()
                        webpageObject.webpageUrl = url

                        val msg = WXMediaMessage(webpageObject)

                        // The caller's strings are used unchanged, whatever the value of type.
                        msg.title = title
                        msg.description = desc

                        val bmp = BitmapFactory.decodeResource(context.resources, R.mipmap.app_logo)
                        val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true)
                        bmp.recycle()
                        msg.thumbData = wxShareUtils.bmpToByteArray(thumbBmp, true)

                        val req = SendMessageToWX.Req()
                        req.transaction = buildTransaction("webpage")
                        req.message = msg

                        // In this overload Moments is 2, not 0 as in the other overload, so
                        // callers must pass the numbering that matches the overload they use.
                        when (type) {
                            2 -> req.scene = SendMessageToWX.Req.WXSceneTimeline
                            1 -> req.scene = SendMessageToWX.Req.WXSceneSession
                        }
                        api.sendReq(req)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post { ToastUtils.showShort("请先安装微信客户端") }
                }
            }
        }.start()
    }

    internal fun buildTransaction(type: String?): String {
        // A null prefix yields only the millisecond count; otherwise the prefix is joined
        // directly, so "webpage" at 123 ms gives "webpage123", and two calls in the same
        // millisecond give equal strings.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

}
