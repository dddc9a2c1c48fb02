/*
 * Gets a local copy of a remote video, asking for storage permission first and reporting a path
 * through Listener. download requests the permission. On grant, exe trims the cache directory,
 * then either reports a file already there or downloads one into it with an OkGo FileCallback.
 * Cached files are matched only by the file name taken from the path, so two paths ending in the
 * same name share one entry.
 */
package com.norvebex.wwh.utils

import android.content.Context
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PermissionUtils
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Response
import com.norvebex.base.http.HttpHelper
import com.norvebex.base.utils.LogHelper
import com.norvebex.im.constant.Paths
import java.io.File

class VideoHelper {


    companion object {

        fun download(context: Context, path: String, listener: Listener) {

            PermissionUtils.permission(PermissionConstants.STORAGE)
                    .callback(object : PermissionUtils.SimpleCallback {
                        override fun onGranted() {
                            exe(context, path, listener)
                        }

                        // Without permission nothing is cached, and the listener gets back the
                        // path it was given, unchanged.
                        override fun onDenied() {
                            listener.success(path)
                        }
                    })
                    .request()

        }

        private fun exe(context: Context, path: String, listener: Listener) {
            try {
                var file = FileUtils.listFilesInDir(Paths.DIR_VIDEO_PATH)
                // Drop one cached file once the cache holds more than 20
                if (FileUtils.listFilesInDir(Paths.DIR_VIDEO_PATH)?.size ?: 0 > 20) {
                    // Removes whichever file the listing returns first, with no sorting by age.
                    FileUtils.delete(file[0].absolutePath)
                }
                if (FileUtils.isFileExists(Paths.DIR_VIDEO_PATH + "/" + FileUtils.getFileName(path))) {
                    listener.success(Paths.DIR_VIDEO_PATH + "/" + FileUtils.getFileName(path))
                } else {
                    HttpHelper.obtain(context).getFile(path)
                            .execute(object : FileCallback(Paths.DIR_VIDEO_PATH, FileUtils.getFileName(path)) {
                                override fun onSuccess(response: Response<File>) {
                                    listener.success(Paths.DIR_VIDEO_PATH + "/" + FileUtils.getFileName(path))
                                }

                                override fun onError(response: Response<File>) {
                                    listener.fail()

                                }

                            })

                }
            } catch (e: Exception) {
                LogHelper.showStackTrace(e)

            }


        }


    }

    interface Listener {
        fun success(path: String)

        fun fail()
    }
}
