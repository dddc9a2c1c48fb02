/*
 * Turns a picked image into an album application as a Runnable: it loads the bitmap, shrinks it,
 * saves it as a temporary JPEG, uploads that file with OssUtil's synchronous upload, and then, on
 * the UI thread only, posts the upload result through ApiRequest, with ApplyAlbumCallback handling
 * the reply. Each failed step dismisses the tip dialog, shows a failure toast and returns.
 */
package com.norvebex.wwh.activity

import android.graphics.Bitmap
import android.text.TextUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.http.ApiRequest
import com.norvebex.im.constant.Paths
import com.norvebex.im.utils.OssUtil
import com.norvebex.im.utils.PathUtil
import java.util.UUID

internal class ApplyAlbumTask(val activity: UserDetailsActivity, val path: String, val dialog: QMUITipDialog?) : Runnable {
    override fun run() {
        val bitmap = ImageUtils.getBitmap(PathUtil.getRealPathFromUri(path))
        if (bitmap == null) {
            dialog?.dismiss()
            ToastUtils.showShort("申请失败")
            return
        }
        // The sample size grows by powers of two until both sides fit within 2000; for example, a
        // 4000x3000 image is decoded at sample size 2, giving 2000x1500.
        val compressBySampleSize = ImageUtils.compressBySampleSize(bitmap, 2000, 2000)
        if (compressBySampleSize == null) {
            dialog?.dismiss()
            ToastUtils.showShort("申请失败")
            return
        }
        // The path is fixed, so each run overwrites the previous temporary file.
        val save = ImageUtils.save(compressBySampleSize, Paths.DIR_IMAGE_PATH + "temporary.jpg", Bitmap.CompressFormat.JPEG)
        if (save) {
            // The random UUID keeps object names distinct.
            val objectName = "image/album_confirm/" + OssUtil.get()?.dateFormat + "/" + UUID.randomUUID().toString()
            val syncUpload = OssUtil.get()?.syncUpload(Paths.DIR_IMAGE_PATH + "temporary.jpg", objectName, "")
            if (!TextUtils.isEmpty(syncUpload)) {
                // The empty check means substring(1, length) never runs on an empty string; it
                // drops the first character. The request is bound to the activity on the main thread.
                activity.runOnUiThread {
                    ApiRequest.obtain(activity).postApplyAlbum(syncUpload?.substring(1, syncUpload.length)!!, activity.userDetailsData?.target?.userId.toString())
                        .execute(ApplyAlbumCallback(this))
                }
            } else {// 执行失败
                dialog?.dismiss()
                ToastUtils.showShort("申请失败")
            }
        } else {
            dialog?.dismiss()
            ToastUtils.showShort("申请失败")
        }

    }

}
