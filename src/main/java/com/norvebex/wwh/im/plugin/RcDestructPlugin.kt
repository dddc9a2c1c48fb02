/*
 * Burn-after-reading image button for the chat input bar. A tap checks VIP status (except for the
 * "service" target), asks for storage permission, registers for activity results and opens the
 * picker. Each picked image becomes an RcDestructMessage sent as a media message. CallbackUploader
 * then compresses the file on ImMain's pool, uploads it synchronously to OSS and reports the URL
 * or an error to the SDK.
 */
package com.norvebex.wwh.im.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.norvebex.base.utils.PictureUtil
import com.norvebex.im.activity.ConversationActivity
import com.norvebex.im.constant.Paths
import com.norvebex.im.interfaces.OnActivityResultListener
import com.norvebex.im.utils.OssUtil
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.im.ImMain
import com.norvebex.wwh.im.message.RcDestructMessage
import com.norvebex.wwh.im.utils.SendMsgCheckVip
import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imkit.plugin.DestructPlugin
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import java.util.Calendar

class RcDestructPlugin : DestructPlugin(), OnActivityResultListener {

    var extension: RongExtension? = null
    var mContext: Context? = null

    companion object {
        /**
         * A new instance is made for each send. onAttached does the upload and hands the outcome
         * to the uploader; the other callbacks only log.
         */
        class CallbackUploader : IRongCallback.ISendMediaMessageCallbackWithUploader {
            override fun onAttached(
                message: Message?,
                mediaMessageUploader: IRongCallback.MediaMessageUploader?
            ) {
                LogUtils.d("开始上传图片")
                // The cast throws if the content is not an RcDestructMessage; send only passes
                // messages built that way.
                val destructMessage = message?.content as RcDestructMessage
                // The work runs only if ImMain.init has created the pool. Compression and the
                // synchronous upload both block, so they stay off the calling thread.
                ImMain.threadTool?.execute(Runnable {
                    //压缩图片
                    val uri = destructMessage.localUri
                    // Decodes the local file, downsamples it within 1500 by 1500 bounds and saves
                    // it as PNG at one fixed temporary path that every send overwrites.
                    val result = ImageUtils.save(
                        ImageUtils.compressBySampleSize(
                            ImageUtils.getBitmap(uri.path!!),
                            1500,
                            1500
                        ), Paths.DIR_IMAGE_PATH + "/temporary.png", Bitmap.CompressFormat.PNG
                    )
                    LogUtils.d("阅后即焚压缩", result)
                    if (result) {
                        Calendar.getInstance().get(Calendar.MONTH)
                        val dateFormat = OssUtil.get()?.dateFormat
                        // The object key is "image/chat/", the date folder, then targetId, an
                        // underscore and the current millis; for target u42 it ends in "u42_"
                        // followed by the timestamp.
                        val serverUrl = OssUtil.get()?.syncUpload(
                            Paths.DIR_IMAGE_PATH + "/temporary.png",
                            "image/chat/" + dateFormat + "/" + message.targetId + "_" + System.currentTimeMillis()
                        )
                        LogUtils.d("阅后即焚url", serverUrl)
                        // A null or empty URL counts as failure; otherwise the uploaded address is
                        // handed to the SDK through success.
                        if (TextUtils.isEmpty(serverUrl)) {
                            mediaMessageUploader?.error()
                        } else {
                            mediaMessageUploader?.success(Uri.parse(serverUrl))
                        }
                    } else {
                        mediaMessageUploader?.error()
                    }
                })
            }

            override fun onSuccess(message: Message?) {
                LogUtils.d("消息发送成功", message)
            }

            override fun onProgress(message: Message?, i: Int) {
                LogUtils.d("onProgress")
            }

            override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                LogUtils.d("消息发送失败", errorCode)
            }

            override fun onCanceled(message: Message?) {
                LogUtils.d("onCanceled")
            }
        }
    }

    override fun obtainDrawable(context: Context): Drawable? {
        mContext = context
        return ContextCompat.getDrawable(context, R.mipmap.plugin_burn)
    }

    /**
     * 处理上传逻辑
     */
    private fun send(data: Intent?) {
        // Every selected item is checked, but only images are sent, each as its own message; other
        // types are skipped.
        val medias = PictureSelector.obtainMultipleResult(data)
        if (medias != null && !medias.isEmpty()) {
            for (media in medias) {
                //处理照片类型
                if (PictureMimeType.isHasImage(media.mimeType)) {
                    LogUtils.d("path1", media.path)
                    media.path = PathUtil.getRealPathFromUri(media.path)
                    LogUtils.d("path2", media.path)
                    // 照片需要 先压缩  再上传
                    var destruct = RcDestructMessage.obtain(
                        Uri.parse("file://" + media.path),
                        Uri.parse("file://" + media.path)
                    )
                    val imageMessage = Message.obtain(
                        extension?.targetId, extension?.conversationType, destruct
                    )
                    // Target and conversation type come from the extension stored in onClick, so
                    // send relies on onClick having run. "[阅后即焚]" is passed as both push content
                    // and push data.
                    RongIM.getInstance().sendMediaMessage(
                        imageMessage,
                        "[阅后即焚]",
                        "[阅后即焚]",
                        CallbackUploader()
                    )
                }
            }
        }
    }

    /**
     * requestCode is not checked, so any OK result with data is treated as a picker result. The
     * listener is removed either way, so the next tap registers it again through click.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            send(data)
        }
        ConversationActivity.removeOnActivityResultListener(this)
    }

    override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
        this.extension = extension
        // 处理服务号阅后即焚事件
        if (extension?.targetId == "service") {
            click(currentFragment, extension)
        } else {
            // 检测会员是否到期
            SendMsgCheckVip.check(extension?.context, extension?.targetId, object : SendMsgCheckVip.Listener {
                override fun onCallBack(checkResult: Boolean) {
                    // A false result stops the flow here, so no permission request or picker
                    // follows.
                    if (checkResult.not()) {
                        return
                    }
                    click(currentFragment, extension)
                }
            }, "", "您VIP会员已到期，续费即可使用此功能", true)
        }

    }

    fun click(currentFragment: Fragment?, extension: RongExtension?) {
        PermissionUtils.permission(PermissionConstants.STORAGE)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    // Registered only after permission is granted, just before the picker opens,
                    // so that the picker's result reaches onActivityResult.
                    ConversationActivity.addOnActivityResultListener(this@RcDestructPlugin)
                    PictureUtil.selectImage(currentFragment)
                }

                override fun onDenied() {
                    ToastUtils.showShort("相册访问权限已被拒绝")
                }
            })
            .request()
    }

    override fun obtainTitle(context: Context?): String? {
        return "阅后即焚"
    }
}
