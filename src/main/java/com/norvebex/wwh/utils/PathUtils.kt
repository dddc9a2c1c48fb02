/*
 * Finds or creates an IFCamera directory and returns its absolute path. It goes under the app's
 * external files dir when external storage is mounted, otherwise under its internal files dir. It
 * returns null if the base directory is missing or the subdirectory still does not exist after
 * mkdirs.
 */
package com.norvebex.wwh.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment

import java.io.File

/**
 * 图片路径工具
 */
object PathUtils {
    /**
     * 获取ifcamera存储路径
     *
     * @param context
     * @return 路径
     */
    @SuppressLint("SdCardPath")
    fun getIFCameraPath(context: Context): String? {
        val isSDCardReady: Boolean = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
        if (isSDCardReady) {
            val dir: File? = context.getExternalFilesDir(null)
            if (dir != null && dir.exists()) {
                var file: File = File(dir.getAbsolutePath() + File.separator + "IFCamera")
                if (file.exists()) {
                    return file.getAbsolutePath()
                } else {
                    file.mkdirs()
                    // The result of mkdirs is not used; existence is checked instead, so a
                    // directory created in the meantime still counts.
                    if (file.exists()) {
                        return file.getAbsolutePath()
                    }
                }
            }
        } else {
            val path: File = context.getFilesDir()
            if (path != null && path.exists()) {
                var file: File = File(path.getAbsolutePath() + File.separator + "IFCamera")
                if (file.exists()) {
                    return file.getAbsolutePath()
                } else {
                    file.mkdirs()
                    if (file.exists()) {
                        return file.getAbsolutePath()
                    }
                }
            }
        }
        return null
    }


}
