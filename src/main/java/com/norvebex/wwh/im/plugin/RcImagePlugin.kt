/*
 * Adds an image entry to the chat extension panel. A click is gated first by a VIP check, which
 * the "service" target skips, and then by storage permission. It then stores the extension,
 * registers this plugin with ConversationActivity for activity results and opens the picker. The
 * result handler sends each picked image to the stored conversation and unregisters the plugin.
 */
package com.norvebex.wwh.im.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.norvebex.base.utils.PictureUtil
import com.norvebex.im.activity.ConversationActivity
import com.norvebex.im.interfaces.OnActivityResultListener
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.im.utils.SendMsgCheckVip

import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imkit.plugin.ImagePlugin
import io.rong.message.ImageMessage

class RcImagePlugin : ImagePlugin(), OnActivityResultListener {
    /**
     * Set on each onClick and read later by sendImage. This carries the conversation type and
     * target from the click to the result.
     */
    var extension:RongExtension? = null

    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.mipmap.plugin_photo)
    }

    private fun sendImage(data: Intent) {
        val selectList : List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
        // A null or empty list sends nothing.
        if (!selectList.isNullOrEmpty()) {
            for (localMedia in selectList) {
                // Non-image items are skipped, so a result with two photos and one video sends two
                // messages.
                if (PictureMimeType.isHasImage(localMedia.mimeType)) {
                    val path = localMedia.path
                    // The picker path is replaced with PathUtil's file-system path, which is then
                    // sent as both the thumbnail and the full-size URI.
                    localMedia.path = PathUtil.getRealPathFromUri(path)
                    RongIM.getInstance().sendImageMessage(
                        extension?.conversationType,
                        extension?.targetId,
                        ImageMessage.obtain(
                            Uri.parse("file://" + localMedia.path),
                            Uri.parse("file://" + localMedia.path)
                        ),
                        null,
                        null,
                        null
                    )
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or missing data sends nothing, but the listener is still removed below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            sendImage(data)
        }
        // Removed after any result, whatever its request code, so the plugin listens only while a
        // pick is pending; the next click registers it again.
        ConversationActivity.removeOnActivityResultListener(this)
    }

    override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
        this.extension = extension
        // the customer-service conversation skips the VIP check
        if(extension?.targetId == "service"){
            click(currentFragment, extension)
        } else {
            // For other targets the pick runs only on a true callback. A false one does nothing
            // here.
            SendMsgCheckVip.check(extension?.context, extension?.targetId,object : SendMsgCheckVip.Listener {
                override fun onCallBack(isVip: Boolean) {
                    if (isVip) {
                        click(currentFragment, extension)
                    }
                }
            }, "", "您VIP会员已到期，续费即可使用此功能", true)
        }
    }

    fun click(currentFragment: Fragment?, extension: RongExtension?) {
        PermissionUtils.permission(PermissionConstants.STORAGE).callback(object :
            PermissionUtils.SimpleCallback {
            override fun onGranted() {
                // Registered only once permission is granted, so a denied request leaves no
                // listener behind.
                ConversationActivity.addOnActivityResultListener(this@RcImagePlugin)
                PictureUtil.selectImage(currentFragment)
            }

            override fun onDenied() {
                ToastUtils.showShort("相册访问权限已被拒绝")
            }

        }).request()
    }

    override fun obtainTitle(context: Context): String {
        return "图片"
    }
}
