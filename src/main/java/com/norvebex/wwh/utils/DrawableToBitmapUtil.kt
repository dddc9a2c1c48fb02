/*
 * Renders a Drawable into a new Bitmap, writes a Bitmap as a JPEG into the directory given by
 * PathUtils.getIFCameraPath, and formats doubles to two decimals, e.g. 2.5 becomes "2.50".
 */
package com.norvebex.wwh.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat

class DrawableToBitmapUtil {

    companion object {
        fun drawableToBitmap(drawable: Drawable): Bitmap {
            // 取 drawable 的长宽
            val w = drawable.intrinsicWidth;
            // Bitmap.createBitmap throws for a width or height of 0 or less, which is what
            // drawables without an intrinsic size report.
            val h = drawable.intrinsicHeight;
            // 取 drawable 的颜色格式
            val config = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565;
            // 建立对应 bitmap
            val bitmap = Bitmap.createBitmap(w, h, config);
            // 建立对应 bitmap 的画布
            val canvas = Canvas(bitmap);
            // Bounds must cover the whole bitmap, or draw uses whatever bounds the drawable
            // already had.
            drawable.setBounds(0, 0, w, h);
            // 把 drawable 内容画到画布中
            drawable.draw(canvas);
            return bitmap;

        }

        //创建文件
        private fun createFile(path: String): Boolean {
            // The path is treated as a directory: the method returns true when it exists or mkdirs
            // creates it, and false for an empty path.
            if (!TextUtils.isEmpty(path)) {
                val file = File(path)
                if (file.exists() || file.mkdirs()) {
                    return true
                }
            }
            return false
        }

        //保留两位小数
        fun doubleToString(num: Double): String {
//使用0.00不足位补0，#.##仅保留有效位
            return DecimalFormat("0.00").format(num)
        }

        /**
         * The file is named <dir>/<millis>.jpg and saved at quality 100. The path comes back even
         * when nothing was written, and a null rootPath gives a path starting with "null/".
         */
        fun getBitMapUrl(context: Context, bitmap: Bitmap): String {
            val rootPath = PathUtils.getIFCameraPath(context)
            val filePath = System.currentTimeMillis().toString() + ".jpg"
            val path = "$rootPath/$filePath"
            var fos: FileOutputStream? = null
            if (!TextUtils.isEmpty(rootPath)) {
                if (createFile(rootPath!!)) {
                    try {
                        fos = FileOutputStream(path)
                        val bos = BufferedOutputStream(fos)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                        bos.flush()
                        bos.close()
                        fos.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return path
        }
    }

}
