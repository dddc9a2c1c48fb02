/*
 * Compresses a picked image, uploads it and passes the resulting URL to item.signProgramRequest.
 * The image is downsampled to fit 2000 by 2000, saved as a JPEG temporary file and uploaded
 * synchronously under a dated folder. Any failure dismisses item.mQMUITipDialog on the main
 * thread, shows a toast and returns without sending the sign-up.
 */
package com.norvebex.wwh.item

import android.graphics.Bitmap
import android.text.TextUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.norvebex.base.utils.SP
import com.norvebex.base.utils.ThreadUtil
import com.norvebex.im.constant.Paths
import com.norvebex.im.utils.OssUtil
import com.norvebex.im.utils.PathUtil

class SignProgramTask(
    private val item: DAPItem,
    private val imagePath: String
) : Runnable {
    // Compresses the picked image, uploads it to OSS and then submits the sign-up
    override fun run() {
        val bitmap = ImageUtils.getBitmap(PathUtil.getRealPathFromUri(imagePath))

        if (!ImageUtils.save(
                ImageUtils.compressBySampleSize(bitmap, 2000, 2000),
                Paths.DIR_IMAGE_PATH + "/temporary.jpg",
                Bitmap.CompressFormat.JPEG
            )
        ) {
            ThreadUtil.runMainThread(Runnable {
                item.mQMUITipDialog?.let {
                    it.dismiss()
                }
            })
            ToastUtils.showShort("报名失败")
            return
        }

        val mDateFormat = OssUtil.get()?.dateFormat
        // The object name joins the stored user id and the current millis, so user 42 at 123456 ms
        // gets 42_123456 under image/activity_sign/<dateFormat>/.
        val key = "${SP.get().getInt("USER_ID_NORVEBEX")}_${System.currentTimeMillis()}"
        val url = OssUtil.get()?.syncUpload(
            Paths.DIR_IMAGE_PATH + "/temporary.jpg",
            "image/activity_sign/" + mDateFormat + "/" + key,
            ""
        )
        // TextUtils.isEmpty is also true for null, so a missing OssUtil instance and a failed
        // upload both end here.
        if (TextUtils.isEmpty(url)) {
            ThreadUtil.runMainThread(Runnable {
                item.mQMUITipDialog?.let {
                    it.dismiss()
                }
            })
            ToastUtils.showShort("报名失败")
            return
        }

        item.signProgramRequest(url!!)
    }
}
