/*
 * Exposes FilePath's directory paths under this object's names, reading them on each access, and
 * forwards init to FilePath.
 */
package com.norvebex.im.constant

import com.norvebex.base.constant.FilePath

/**
 * 文件路径，与 FilePath 是同一组目录
 */
object Paths {
    val DIR_APP_STORAGE_PATH get() = FilePath.DIR_APP_STORAGE_PATH
    val DIR_IMAGE_PATH get() = FilePath.DIR_IMAGE_PATH
    val IM_VIDEO_IMAGE_PATH get() = FilePath.IM_VIDEO_IMAGE_PATH
    val DIR_VIDEO_PATH get() = FilePath.DIR_VIDEO_PATH

    /**
     * 初始化目录
     */
    fun init() = FilePath.init()
}
