package com.norvebex.wwh.utils

import android.graphics.Bitmap

object ImageUtils {

    /**
     * 获取NV21数据
     * @param scaled 缩放后的Bitmap
     * @return NV21数据
     */
    fun getNV21(scaled: Bitmap): ByteArray {
        // The output has width*height luma bytes followed by half as many interleaved VU bytes.
        // For example, a 4x2 bitmap gives 8 + 4 = 12 bytes.
        val width = scaled.width
        val height = scaled.height
        val argb = IntArray(width * height)
        scaled.getPixels(argb, 0, width, 0, 0, width, height)
        val yuv = ByteArray(width * height * 3 / 2)
        encodeYUV420SP(yuv, argb, width, height)
        return yuv
    }

    // RGBA转NV21：YYYYYYYY VUVU
    private fun encodeYUV420SP(
        yuv420sp: ByteArray,
        argb: IntArray,
        width: Int,
        height: Int
    ) {
        val frameSize:Int = width * height
        var yIndex = 0
        var uvIndex = frameSize
        var R:Int
        var G:Int
        var B:Int
        var Y:Int
        var U:Int
        var V:Int
        var index = 0
        for (j in 0 until height) {
            for (i in 0 until width) {
                // Alpha is dropped. Only the RGB bytes of each ARGB pixel are used.
                R = (argb[index].toInt() and 0xff0000) shr 16
                G = (argb[index].toInt() and 0xff00) shr 8
                B = argb[index].toInt() and 0xff

                // well known RGB to YUV algorithm
                Y = (66 * R + 129 * G + 25 * B + 128 shr 8) + 16
                // Integer BT.601 conversion. For white (255,255,255), Y = (56228 >> 8) + 16 = 235
                // and U = V = 128.
                U = (-38 * R - 74 * G + 112 * B + 128 shr 8) + 128
                V = (112 * R - 94 * G - 18 * B + 128 shr 8) + 128

                // NV21 has a plane of Y and interleaved planes of VU each subsampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuv420sp[yIndex++] = (if (Y < 0) 0 else if (Y > 255) 255 else Y).toByte()

                // 对于NV21格式来说，uv是交错的
                if (j % 2 == 0 && index % 2 == 0 && uvIndex < yuv420sp.size - 2) {
                    // V is written before U, as NV21 orders them.
                    yuv420sp[uvIndex++] = (if (V < 0) 0 else if (V > 255) 255 else V).toByte()
                    yuv420sp[uvIndex++] = (if (U < 0) 0 else if (U > 255) 255 else U).toByte()
                }
                // index runs row-major over the whole image.
                index++
            }
        }
    }
}
