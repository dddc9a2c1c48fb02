/*
 * Adds an audio-call button to the RongCloud conversation extension. A click stores the extension
 * and fetches the chat target's info. If the target is frozen (status 1), a local tip message is
 * inserted and no call is made. Otherwise, unless the target is "service", a VIP check must pass
 * first. The server is then asked whether calling is allowed, and only a status of 1 leads to a
 * microphone, camera and storage permission request; if it is granted, a one-to-one audio call
 * starts. Network errors show their message in a toast.
 */
package com.norvebex.im.plugin

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.wwh.R
import com.norvebex.wwh.im.entity.EChatInfo
import com.norvebex.wwh.im.message.RcTipMessage
import com.norvebex.wwh.im.utils.SendMsgCheckVip

import io.rong.callkit.RongCallKit
import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imkit.plugin.DestructPlugin
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

class RcCallPlugin : DestructPlugin() {

    /**
     * Set on every click and read later by the asynchronous network callbacks, which take the
     * target ID and context from it.
     */
    var extension: RongExtension? = null

    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.mipmap.plugin_call)
    }

    override fun onClick(fragment: Fragment?, extension: RongExtension?) {
        this.extension = extension
        checkInfo()

    }

    /**
     * The target ID is force-unwrapped, so a click without an extension or target ID throws before
     * any request is sent. The extension's context must be an Activity or null for the cast to
     * succeed.
     */
    private fun checkInfo() {
        ApiRequest.obtain(this)
                .getChatInfo(extension?.targetId!!)
                .execute(object : NetBack<EChatInfo>(NetBack.Config.create().setActivity(extension?.context as Activity?).setShowLoadView(true)) {
                    override fun onSuccess(t: EChatInfo?, body: String?) {
                        if (t != null && t.data != null) {
                            // Status 1 inserts a tip into the private conversation with the target
                            // and ends the flow. A null result or null data skips this check and
                            // continues to the VIP step.
                            if (1 == t.data.status) {
                                RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE,
                                        extension?.targetId,
                                        Message.SentStatus.RECEIVED,
                                        RcTipMessage.obtain("对方已被冻结，无法发起连麦"),
                                        null)

                                return
                            }
                        }

                        // 目标为 service 时跳过会员校验
                        if (extension?.targetId == "service") {
                            checkConnectMicPermission(extension)
                        } else {
                            // The listener goes on only when state is true; false ends the flow.
                            // The expiry text is passed to the check as its prompt.
                            SendMsgCheckVip.check(extension?.context, extension?.targetId, object : SendMsgCheckVip.Listener {
                                override fun onCallBack(state: Boolean) {
                                    if (state) {
                                        checkConnectMicPermission(extension)
                                    }
                                }
                            }, "", "您VIP会员已到期，续费即可使用此功能", true)
                        }
                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        ToastUtils.showShort(e?.message)
                    }

                })
    }

    /**
     * Requires a non-null extension with a target ID and an Activity context, because both are
     * force-unwrapped or cast.
     */
    internal fun checkConnectMicPermission(extension: RongExtension?) {
        ApiRequest.obtain(this)
                .getCheckConnectMicPermission(extension!!.targetId!!)
                .execute(object : NetBack<Any>(NetBack.Config.create().setShowLoadView(true).setActivity(extension!!.context as Activity)) {

                    override fun onSuccess(t: Any?, body: String?) {
                        // Status is read from the raw body's data object, not from t. Any value
                        // other than 1 shows a toast asking the user to check the other party's
                        // social account.
                        if (Json.parse(body).getJSONObject("data").getIntValue("status") == 1) {
                            PermissionUtils
                                    .permission(PermissionConstants.MICROPHONE,
                                            PermissionConstants.CAMERA,
                                            PermissionConstants.STORAGE)
                                    .callback(object : PermissionUtils.SimpleCallback {

                                        override fun onGranted() {
                                            // Runs after the permission request succeeds and
                                            // starts an audio-only call to the stored target.
                                            RongCallKit.startSingleCall(extension!!.context,
                                                    extension?.targetId!!,
                                                    RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO)

                                        }

                                        override fun onDenied() {
                                            ToastUtils.showLong("麦克风等权限被拒绝，无法连麦")
                                        }
                                    })
                                    .request()
                        } else {
                            ToastUtils.showShort("请查看对方社交账号后重试")
                        }
                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        ToastUtils.showShort(e?.message)
                    }
                })

    }

    override fun obtainTitle(context: Context?): String {
        return "连麦"
    }
}
