/*
 * Adds a video entry to the chat extension panel that picks local videos and sends each one as an
 * RcVideoMessage whose files are uploaded through the uploader callback. onClick saves the
 * extension and, unless the target is the service account, gates the flow on SendMsgCheckVip.
 * click then asks for storage permission, registers for activity results and opens the video
 * picker. onActivityResult hands the picked media to sendVideo, which builds file URIs for the
 * thumbnail and the video and calls sendMediaMessage with CallbackUploader. Its onAttached uploads
 * both files through OssUtil on a background thread and reports the video URL back to the SDK.
 */
package com.norvebex.im.plugin

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.norvebex.base.utils.PictureUtil
import com.norvebex.im.activity.ConversationActivity
import com.norvebex.im.interfaces.OnActivityResultListener
import com.norvebex.im.utils.OssUtil
import com.norvebex.im.utils.VideoUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.im.ImMain
import com.norvebex.wwh.im.message.RcVideoMessage
import com.norvebex.wwh.im.utils.SendMsgCheckVip

import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imkit.plugin.ImagePlugin
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

import java.util.Calendar

class RcVideoPlugin : ImagePlugin(), OnActivityResultListener {
    private var context: Context? = null
    private var extension: RongExtension? = null
    private fun sendVideo(data: Intent?) {
        // 图片选择结果回调
        val selectList: MutableList<LocalMedia>? =
            PictureSelector.obtainMultipleResult(data)
        // An absent or empty selection sends nothing.
        if (selectList == null || selectList.isEmpty()) {
            return
        }

        for (medie: LocalMedia in selectList) {
            // Items that are not videos are skipped without any message.
            if (PictureMimeType.isHasVideo(medie.mimeType)) {

                // A thumbnail must be made locally first, because the message carries it and
                // onAttached uploads it before the video.
                val thumPath=VideoUtil.getVideoThumbnail(medie.path)

                if (TextUtils.isEmpty(thumPath)) {
                    ToastUtils.showShort("视频发送失败")
                    // Returning here, rather than continuing, means that once one thumbnail fails,
                    // no later item in the selection is sent.
                    return
                }

                val videoMessage = RcVideoMessage.obtain(
                    Uri.parse("file://${thumPath}"),
                    Uri.parse("file://${medie.path}")
                )
                // Integer division truncates the picker's duration, e.g. 12999 becomes 12.
                videoMessage.duration = (medie.duration / 1000).toInt()

                val message = Message.obtain(
                    extension?.targetId,
                    extension?.conversationType,
                    videoMessage
                )

                // Passing an uploader callback leaves the file transfer to
                // CallbackUploader.onAttached, which receives this message and its content.
                RongIM.getInstance().sendMediaMessage(message, "[视频]", "[视频]", CallbackUploader())


            }
        }
    }

    override fun obtainTitle(context: Context?): String {
        return "视频"
    }

    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.mipmap.plugin_video)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Unlike the red-package plugins, this checks no request code, so any OK result with data
        // that arrives while registered is treated as a picker result.
        if (resultCode == RESULT_OK && data != null) {
            sendVideo(data)
        }
        // The listener is removed on every result, so the next pick needs a fresh registration
        // from click.
        ConversationActivity.removeOnActivityResultListener(this)
    }

    fun click(
        currentFragment: Fragment?,
        extension: RongExtension?
    ) {
        // The listener is registered only after permission is granted. On denial a toast is shown
        // and no listener is left behind.
        PermissionUtils.permission(PermissionConstants.STORAGE)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    ConversationActivity.addOnActivityResultListener(this@RcVideoPlugin)
                    PictureUtil.selectVideo(currentFragment)
                }

                override fun onDenied() {
                    ToastUtils.showShort("相册访问权限已被拒绝")
                }
            }).request()
    }

    override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
        this.extension = extension
        context = currentFragment?.context
        // The service target skips the VIP check and goes straight to the permission step.
        if (extension?.targetId == "service") {
            click(currentFragment, extension)
            return
        }
        SendMsgCheckVip.check(
            extension?.context,
            extension?.targetId,
            object : SendMsgCheckVip.Listener {
                override fun onCallBack(result: Boolean) {
                    // Only a true result continues. False ends the flow here.
                    if (result) {
                        click(currentFragment, extension)
                    }
                }
            },
            "",
            "您VIP会员已到期，续费即可使用此功能",
            true
        )

    }

    companion object {
        /**
         * Performs the upload for messages sent by sendVideo. Its other callbacks only log.
         */
        class CallbackUploader : IRongCallback.ISendMediaMessageCallbackWithUploader {
            override fun onSuccess(message: Message?) {
                LogUtils.d("消息发送成功", message)
            }

            override fun onProgress(message: Message?, p1: Int) {
                LogUtils.d("onProgress")
            }

            override fun onCanceled(message: Message?) {
                LogUtils.d("onCanceled")
            }

            override fun onAttached(
                message: Message?,
                mediaMessageUploader: IRongCallback.MediaMessageUploader?
            ) {
                LogUtils.d("开始上传视频")

                // The cast assumes the content is an RcVideoMessage, which holds for the messages
                // that sendVideo sends.
                val content = message?.content as RcVideoMessage

                // Both uploads run synchronously inside this Runnable, which is why it is handed
                // to the thread tool below instead of running on the calling thread.
                val uploadThread=Runnable{
                    val month = Calendar.getInstance().get(Calendar.MONTH) + 1

                    val dateFormat=OssUtil.get()?.dateFormat

                    val thumUrl = OssUtil.get()
                        ?.syncUpload(
                            content.thumUri.path!!,
                            "video/image/chat/$dateFormat/${message.targetId}_${System.currentTimeMillis()}"
                        )
                    // An empty or null URL, including when OssUtil.get() returns null, reports
                    // failure and skips the video upload.
                    if (TextUtils.isEmpty(thumUrl)) {
                        mediaMessageUploader?.error()
                        return@Runnable
                    }

                    // The video key is built the same way under video/chat with its own timestamp,
                    // so it differs from the thumbnail key.
                    val resultUrl = OssUtil.get()
                        ?.syncUpload(
                            content.localUri.path!!,
                            "video/chat/$dateFormat/${message.targetId}_${System.currentTimeMillis()}"
                        )
                    if (TextUtils.isEmpty(resultUrl)) {
                        mediaMessageUploader?.error()
                        return@Runnable
                    }


                    // coverUrl is set before success, so the remote thumbnail URL is already in
                    // the content when the SDK completes the send.
                    content.coverUrl=thumUrl
                    mediaMessageUploader?.success(Uri.parse(resultUrl))
                }

                ImMain.getThreadTool()?.execute(uploadThread)

            }

            override fun onError(message: Message?, p1: RongIMClient.ErrorCode?) {
                LogUtils.d("消息发送失败", p1)
            }

        }

    }
}
