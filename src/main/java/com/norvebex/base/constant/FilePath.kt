/*
 * Builds the app's folder paths under external storage, with image, video_image and video
 * subfolders plus two token file paths; init creates the folders.
 */
package com.norvebex.base.constant

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils

/**
 * 文件路径
 */
object FilePath {
    val DIR_APP_STORAGE_PATH = PathUtils.getExternalStoragePath() + "/norvebex"
    val DIR_IMAGE_PATH = DIR_APP_STORAGE_PATH + "/image"
    val IM_VIDEO_IMAGE_PATH = DIR_IMAGE_PATH + "/video_image"
    val DIR_VIDEO_PATH = DIR_APP_STORAGE_PATH + "/video"

    val TOKEN_PATH = DIR_APP_STORAGE_PATH + "/app_auth_file_yz.txt"
    val REFRESH_TOKEN_PATH = DIR_APP_STORAGE_PATH + "/app_auth_file_yz_refresh.txt"
    const val FILE_TEMPORARY_NAME = "temporary";
    /**
     * 初始化目录
     */
    fun init() {
        // Parents are listed before their children: the root first, and video_image after image.
        FileUtils.createOrExistsDir(DIR_APP_STORAGE_PATH);
        FileUtils.createOrExistsDir(DIR_IMAGE_PATH)
        FileUtils.createOrExistsDir(DIR_VIDEO_PATH)
        FileUtils.createOrExistsDir(IM_VIDEO_IMAGE_PATH)
    }


}
