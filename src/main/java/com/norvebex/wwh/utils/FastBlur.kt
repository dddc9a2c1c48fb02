/*
 * Blurs a bitmap by delegating to ImageUtils.stackBlur with the given radius.
 */
package com.norvebex.wwh.utils

import android.graphics.Bitmap
import com.blankj.utilcode.util.ImageUtils

/**
 * 图片模糊（堆栈模糊）
 */
object FastBlur {

    @JvmStatic
    fun fastBlur(bitmap: Bitmap, radius: Int): Bitmap = ImageUtils.stackBlur(bitmap, radius)
}
