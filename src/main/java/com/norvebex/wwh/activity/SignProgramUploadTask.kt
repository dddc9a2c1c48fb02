/*
 * Compresses the chosen image, saves it as a temporary JPEG, uploads it through OssUtil and passes
 * the returned value to the activity's signProgramRequest. If either the save or the upload fails,
 * a dismiss task is posted with runOnUiThread, a toast is shown and the run stops. Only a
 * non-empty upload result reaches signProgramRequest.
 */
package com.norvebex.wwh.activity

import android.graphics.Bitmap
import android.text.TextUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.norvebex.base.utils.SP
import com.norvebex.im.constant.Paths
import com.norvebex.im.utils.OssUtil

internal class SignProgramUploadTask(
    val activity: UserDetailsActivity, private val imagePath: String
) : Runnable {
    override fun run() {
        var bitmap = ImageUtils.getBitmap(imagePath)
        val temporary = Paths.DIR_IMAGE_PATH + "/temporary.jpg"
        // The temporary path is fixed, so each run overwrites the previous file.
        if (!ImageUtils.save(ImageUtils.compressBySampleSize(bitmap, 2000, 2000), temporary,
                Bitmap.CompressFormat.JPEG)
        ) {
            activity.runOnUiThread(SignProgramSaveFailDismissTask(this))
            ToastUtils.showShort("报名失败")
            return
        }
        val dateFormat = OssUtil.get()?.dateFormat
        val fileName = "${SP.get().getInt("USER_ID_NORVEBEX")}" +
                "_" + System.currentTimeMillis()
        val upload = OssUtil.get()?.syncUpload(
            temporary, "image/activity_sign/$dateFormat/$fileName", "")
        // A null OssUtil instance leaves upload null, which also takes this failure branch.
        if (TextUtils.isEmpty(upload)) {
            activity.runOnUiThread(SignProgramUploadFailDismissTask(this))
            ToastUtils.showShort("报名失败")
            return
        }
        activity.signProgramRequest(upload!!)
    }

}
