/*
 * Prepares a bitmap for sharing by copying a square from it into a new RGB_565 bitmap and
 * returning that copy as JPEG bytes.
 */
package com.norvebex.wwh.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import java.io.ByteArrayOutputStream

object wxShareUtils {

    // Crops the bitmap to a square from its top-left corner and encodes it as JPEG
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {

        var width: Int
        var height: Int
        // The square's side is the shorter edge, so a 1080x1920 bitmap gives a 1080x1080 square.
        if (bmp.height > bmp.width) {
            width = bmp.width
            height = bmp.width
        } else {
            width = bmp.height
            height = bmp.height
        }
        val localBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val localCanvas = Canvas(localBitmap)


        while (true) {
            // Using the same source and target rects copies the square pixel for pixel, with no
            // scaling.
            localCanvas.drawBitmap(bmp, Rect(0, 0, width, height), Rect(0, 0, width, height), null)
            // With needRecycle, the caller's bitmap is freed after drawing and must not be used
            // again.
            if (needRecycle)
                bmp.recycle()
            val localByteArrayOutputStream = ByteArrayOutputStream()
            localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localByteArrayOutputStream)
            localBitmap.recycle()
            val arrayOfByte = localByteArrayOutputStream.toByteArray()
            try {
                localByteArrayOutputStream.close()
                return arrayOfByte
            } catch (e: Exception) {
                e.printStackTrace()
                width = bmp.height
                height = bmp.height
            }

        }
    }
}
